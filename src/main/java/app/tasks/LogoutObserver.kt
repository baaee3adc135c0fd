/*
 * Handles logout results: mode 0 casts each value to Boolean, and other modes cast it to String. A
 * true value or a non-empty message triggers teardown only while activity.observersRegistered is
 * false. That flag is set first, so across both modes teardown runs once. Teardown detaches the
 * loading and nickname observers and nulls the view model and observer fields. Then, unless the
 * activity is already destroyed or finishing, it opens LoginActivity and finishes.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import androidx.lifecycle.Observer
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity

/**
 * 监听个人中心退出结果的 Observer：mode 为 0 时接收退出成功标志，
 * 其他时接收错误信息；两者都会解除监听并跳转 LoginActivity。
 */
class LogoutObserver(
    val activity: MainActivity,
    val mode: Int
) : Observer<Any> {
    override fun onChanged(state: Any) {
        when (mode) {
            0 -> {
                // A non-Boolean value throws ClassCastException.
                val info = state as Boolean
                if (info && !activity.observersRegistered) {  // 仅处理首次退出成功事件
                    activity.observersRegistered = true
                    // The !! requires both observer fields to be set whenever
                    // personalCenterViewModel is non-null.
                    activity.personalCenterViewModel?.loadingState?.removeObserver(activity.personalCenterLoadingObserver!!)
                    activity.personalCenterViewModel?.nickname?.removeObserver(activity.personalCenterStatusObserver!!)
                    activity.personalCenterViewModel = null
                    activity.personalCenterLoadingObserver = null
                    activity.personalCenterStatusObserver = null
                    if (activity.isDestroyed or activity.isFinishing) {
                        return
                    }
                    val intent = Intent(activity, LoginActivity::class.java)
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to
                    // MainActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
            else -> {
                // A null or non-String value throws here.
                val errorMsg = state as String
                if (errorMsg.isNotEmpty() && !activity.observersRegistered) {  // 忽略空的错误信息
                    activity.observersRegistered = true
                    Log.e("MainActivity", "退出失败: $errorMsg")
                    activity.personalCenterViewModel?.loadingState?.removeObserver(activity.personalCenterLoadingObserver!!)
                    activity.personalCenterViewModel?.nickname?.removeObserver(activity.personalCenterStatusObserver!!)
                    activity.personalCenterViewModel = null
                    activity.personalCenterLoadingObserver = null
                    activity.personalCenterStatusObserver = null
                    if (activity.isDestroyed or activity.isFinishing) {
                        return
                    }
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }
}
