/*
 * Shows the quota dialog with the quota's remaining value divided by 60 and the shared watch-ad
 * and cancel handlers. It also passes PermissionAction code 0, which opens the membership screen.
 */
package app.audio.extract

import app.tasks.PermissionStrings
import app.voice.DialogHelper
import com.solvenia.vv.data.repository.VoiceQuota
import com.solvenia.vv.ui.video.VideoExtractAudioActivity

internal suspend fun quotaCheck(activity: VideoExtractAudioActivity, quota: VoiceQuota) =
    DialogHelper.showQuotaDialog(
            activity,
            quota.remaining / 60,
            true,
            PermissionStrings.watchAdHandler,
            PermissionAction(activity, 0),
            PermissionStrings.cancelHandler)
