package app.note.nav

import android.content.Context
import android.content.Intent
import com.solvenia.vv.ui.MainActivity

/** Where a text-to-speech note can't be routed (API error, no detail, exception, failed transcription): home, as openNote falls back (兜底：跳转到首页). */
open class ApiErrorFallback(private val context: Context) {
    fun open() = context.startActivity(Intent(context, MainActivity::class.java).putExtra("navigate_to_home", true))
}

class NullDetailFallback(context: Context) : ApiErrorFallback(context)

class ExceptionFallback(context: Context, e: Exception) : ApiErrorFallback(context)

class DefaultDetailNavigator(context: Context) : ApiErrorFallback(context)
