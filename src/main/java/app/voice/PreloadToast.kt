/*
 * Suspends two seconds, then shows the preload-requesting string as a long toast; cancelling
 * during the delay skips it.
 */
package app.voice

import android.content.Context
import android.widget.Toast
import com.solvenia.vv.R
import kotlinx.coroutines.delay

// 挂起函数：等待2秒后显示预加载请求提示
internal suspend fun preloadToast(context: Context) {
    delay(2_000)
    val msg = context.getString(R.string.azure_speech_preload_requesting)
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}
