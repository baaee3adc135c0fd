package androidx.core.app

/** Shrinker-outlined helpers of the app (string building). */
object c_2 {
    /** Starts a message: prefix, the number, then the next text. */
    @JvmStatic
    fun u(prefix: String, value: Int, next: String): StringBuilder = StringBuilder(prefix).append(value).append(next)
}
