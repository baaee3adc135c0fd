package androidx.core.app

import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Window

/** Shrinker-outlined helpers of the app (string building, dialog windows). */
object c_2 {
    /** Starts a message: prefix, the number, then the next text. */
    @JvmStatic
    fun u(prefix: String, value: Int, next: String): StringBuilder = StringBuilder(prefix).append(value).append(next)

    /** Gives the window a background of the colour (0: transparent). */
    @JvmStatic
    fun z(color: Int, window: Window) = window.setBackgroundDrawable(ColorDrawable(color))

    /** The message followed by the exception's message. */
    @JvmStatic
    fun i(e: Throwable, message: StringBuilder): String = message.append(e.message).toString()

    /** Logs the error under the tag and starts the user's message with the prefix. */
    @JvmStatic
    fun w(tag: String, logMessage: String, e: Throwable, prefix: String): StringBuilder {
        Log.e(tag, logMessage, e)
        return StringBuilder(prefix)
    }

    @JvmStatic
    fun m(prefix: String, value: Long): String = prefix + value

    /** Ends a toString: the last value and the closing character. */
    @JvmStatic
    fun t(sb: StringBuilder, value: Boolean, end: Char): String = sb.append(value).append(end).toString()
}
