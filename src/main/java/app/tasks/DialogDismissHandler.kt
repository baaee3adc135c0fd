/*
 * Dismiss listener whose kind picks the action: 0 clears the activity's alertDialog reference, and
 * any other kind completes the target deferred with false.
 */
package app.tasks

import android.content.DialogInterface
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.CompletableDeferred

/**
 * 对话框取消监听器
 */
internal class DialogDismissHandler(
    private val target: Any,
    private val kind: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                activity.alertDialog = null
            }

            else -> {
                val dismissed = target as CompletableDeferred<Boolean>
                // Completing only while incomplete keeps an earlier result, such as one set by a
                // dialog button.
                if (!dismissed.isCompleted) dismissed.complete(false)
            }
        }
    }
}
