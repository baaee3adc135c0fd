package util

import android.view.View
import android.view.ViewGroup

/** Shrinker-outlined helpers of the app: the end of a toString, and the size of a dialog's view that has no layout params yet. */
object ToStringHelper {
    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, value: Int, end: Char): String = sb.append(value).append(end).toString()

    @JvmStatic
    fun applyLayoutSize(width: Int, height: Int, view: View) {
        view.layoutParams = ViewGroup.LayoutParams(width, height)
    }

    @JvmStatic
    fun setLayoutSize(width: Int, height: Int, view: View) = applyLayoutSize(width, height, view)
}
