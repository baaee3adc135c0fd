/*
 * Fetches the current user's info and turns on the requested sync switches only when the member
 * type is not "FREE" and the expiry time lies in the future. Every other outcome opens
 * MembershipActivity: a failed response, a missing body or data, a non-member, or an exception.
 * The switches are first checked and restyled while restoringState is true. A listener that honors
 * that flag, as SyncSwitchListener does, therefore only records the new state. The set…SyncEnabled
 * calls run once the flag is cleared.
 */
package app.sync

import android.content.Intent
import android.util.Log
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import java.time.LocalDateTime

suspend fun SyncSettingsActivity.SyncMembershipCheck(
    enableRecording: Boolean,
    enableDocument: Boolean,
    enableTextToSpeech: Boolean
) {
    try {
        val response = SyncSettingsActivity.getApiService(this).getCurrentUserInfo()
        if (response.isSuccessful && response.body() != null) {
            val userData = response.body()!!.data
            if (userData != null) {
                val memberType = userData.memberType
                val memberExpireTime = userData.memberExpireTime
                // A null expiry, or one at or before now, never counts as VIP, whatever the type.
                // Any type other than "FREE" whose expiry lies a day ahead does count.
                val isVip = memberType != "FREE" && memberExpireTime != null && memberExpireTime.isAfter(LocalDateTime.now())
                if (isVip) {
                    restoringState = true
                    if (enableRecording) {
                        binding.switchSyncRecordingFiles.setChecked(true)
                        recordingEnabled = true
                        updateSwitchAppearance(binding.switchSyncRecordingFiles, true)
                    }
                    if (enableDocument) {
                        binding.switchSyncDocumentFiles.setChecked(true)
                        documentEnabled = true
                        updateSwitchAppearance(binding.switchSyncDocumentFiles, true)
                    }
                    if (enableTextToSpeech) {
                        binding.switchSyncTextToSpeechFiles.setChecked(true)
                        textToSpeechEnabled = true
                        updateSwitchAppearance(binding.switchSyncTextToSpeechFiles, true)
                    }
                    // Cleared before the set…SyncEnabled calls, so those run outside the restoring
                    // phase. Switches whose parameter is false are left exactly as they were.
                    restoringState = false
                    if (enableRecording) {
                        setRecordingSyncEnabled(true)
                    }
                    if (enableDocument) {
                        setDocumentSyncEnabled(true)
                    }
                    if (enableTextToSpeech) {
                        setTextToSpeechSyncEnabled(true)
                    }
                } else {
                    startActivity(Intent(this, MembershipActivity::class.java))
                }
            } else {
                startActivity(Intent(this, MembershipActivity::class.java))
            }
        } else {
            startActivity(Intent(this, MembershipActivity::class.java))
        }
    } catch (e: Exception) {
        Log.e("SyncSettingsActivity", "检查会员状态失败", e)
        // Network or parsing failures land on the same membership screen as a non-VIP result.
        startActivity(Intent(this, MembershipActivity::class.java))
    }
}
