/*
 * Gates a recording-detail feature. It returns true if the equity check passes for the cached
 * user, or else if the current note has a single payment. Otherwise it shows a short toast and
 * returns false.
 */
package app.recording

import android.widget.Toast
import app.voice.DialogHelper
import app.voice.UserInfoCache
import app.voice.AuthTokenStore
import app.voice.CheckSinglePaymentStatus
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingDetailUpgradeCheck(private val activity: RecordingDetailHostActivity) {
    suspend fun check(): Boolean {
        val user = UserInfoCache.getInstance(activity).loadUser()
        // A missing or non-numeric stored id becomes null before the equity check.
        val userId = AuthTokenStore.getInstance(activity).getUserId()?.toLongOrNull()
        val should = DialogHelper.checkEquity(activity.quickNoteApi, userId, user)
        if (should) return true
        val paid = withContext(Dispatchers.IO) { CheckSinglePaymentStatus(activity.quickNoteApi, activity.noteId).check() }
        // A null payment result counts as unpaid.
        if (paid == true) return true
        Toast.makeText(activity, "请升级后使用", Toast.LENGTH_SHORT).show()
        return false
    }
}
