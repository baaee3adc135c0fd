/*
 * Shows a long toast telling the user that the quota check failed and to try again.
 */
package app.tasks

import android.widget.Toast

import com.solvenia.vv.ui.MainActivity

internal class BalanceCheckFailedToast(
    private val activity: MainActivity
) {
    suspend fun run(): Unit = Toast.makeText(activity, "配额检查失败，请重试", Toast.LENGTH_LONG).show()
}
