package androidx.room

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import kotlin.jvm.internal.Ref

/**
 * Dispatches on a. b, c and d are cast to whatever that branch expects, so a mismatched
 * combination throws ClassCastException.
 */
class e_2(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val a: Int,
    @JvmField val d: Any?
) : Runnable {
    override fun run() {
        when (a) {
            0 -> {
                // Left out of the build (README): Room's internal QueryInterceptorDatabase and its synthetic e, in no public version
                // QueryInterceptorDatabase.e(b as QueryInterceptorDatabase, c as String, d as Array<Any?>)
            }
            1 -> {
                // Left out of the build (README): Room's internal QueryInterceptorDatabase and its synthetic f, in no public version
                // QueryInterceptorDatabase.f(b as QueryInterceptorDatabase, c as String, d as List<*>)
            }
            2 -> {
                // Left out of the build (README): the one-tap SDK's internal helper.d_2, which the sign-in stand-in does not carry
                // d_2.i(b as QuickLoginPreMobileListener, c as String, d as String)
            }
            3 -> {
                // Left out of the build (README): the one-tap SDK's internal helper.d_2, which the sign-in stand-in does not carry
                // d_2.b(b as QuickLoginTokenListener, c as String, d as JSONObject)
            }
            4 -> {
                val activity = b as Activity
                val dismissed = c as Ref.BooleanRef
                val onDismiss = d as Function0<*>
                if (!activity.isFinishing) {
                    dismissed.element
                }
                // 只回调一次
                if (!dismissed.element) {
                    dismissed.element = true
                    onDismiss.invoke()
                }
            }
            else -> {
                val button = b as MaterialButton
                val runnable = c as Runnable
                val activity = d as DocumentAnalysisProgressActivity
                try {
                    // Posts the countdown runnable one second later. View.getHandler is null when
                    // the button is not attached, which throws here and triggers the fallback.
                    button.handler.postDelayed(runnable, 1000L)
                } catch (e: Exception) {
                    // 按钮的 Handler 不可用时改用主线程 Handler
                    try {
                        Handler(Looper.getMainLooper()).postDelayed(runnable, 1000L)
                    } catch (e1: Exception) {
                        Log.e("DocumentAnalysisProgress", "[进度页面] 倒计时更新失败", e1)
                        // When neither handler accepts the post, the activity's countdownRunnable
                        // is cleared.
                        activity.countdownRunnable = null
                    }
                }
            }
        }
    }
}
