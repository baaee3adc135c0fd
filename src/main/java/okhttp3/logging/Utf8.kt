package okhttp3.logging

import okio.Buffer as BufferedByteSource
import java.io.EOFException

/**
 * Returns true if the body in question probably contains human readable text. Uses a small sample
 * of code points to detect unicode control characters.
 */
internal fun BufferedByteSource.isProbablyUtf8(): Boolean {
    try {
        val prefix = BufferedByteSource()
        // The sample is at most 64 bytes, copied into a separate buffer.
        val byteCount = size.coerceAtMost(64)
        copyTo(prefix, 0L, byteCount)
        // At most 16 code points are checked. A sample that runs out first counts as text. Tab and
        // newline pass, but other control characters such as U+0000 mean binary.
        repeat(16) {
            if (prefix.exhausted()) {
                return true
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (_: EOFException) {
        return false // Truncated UTF-8 sequence.
    }
}
