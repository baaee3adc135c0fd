package com.bumptech.glide

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import app.voice.SignatureInfo
import app.voice.TodoStatus
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.util.QuickNoteGlideModule
import com.google.crypto.tink.proto.HashType
import files.FileListSource
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import kotlin.math.min
import segments.ContinueAction

abstract class e_2 : FileListSource {

    /**
     * Null from i gives an empty list. Paths that are missing, unreadable or raise
     * SecurityException are skipped without notice, and the order of the rest is kept.
     */
    override fun c(): ArrayList<File> {
        val filePaths = i()
        val result = ArrayList<File>()

        if (filePaths == null) return result

        for (filePath in filePaths) {
            val file = File(filePath)
            try {
                if (file.exists() && file.canRead()) {
                    result.add(file)
                }
            } catch (e: SecurityException) {
                // Ignore.
            }
        }
        return result
    }

    abstract fun i(): Array<String>?

    open fun l(): Boolean {
        // False only for QuickNoteGlideModule and its subclasses; every other subclass gets true.
        return this !is QuickNoteGlideModule
    }

    open fun b(context: Context, options: GlideBuilder) {
    }

    open fun n(context: Context, glide: Glide, registry: Registry) {
    }

    companion object {
        @JvmField
        var b_3: Boolean = false

        /**
         * Indexed by nibble value, so a[10] is 'a'; companion a(c) is the inverse and also accepts
         * uppercase.
         */
        @JvmField
        val a =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        /**
         * For example 'B' gives 11; any non-hex character throws IllegalArgumentException.
         */
        @JvmStatic fun a(c: Char): Int {
            return when (c) {
                in '0'..'9' -> c.code - '0'.code
                in 'a'..'f' -> c.code - 'a'.code + 10
                in 'A'..'F' -> c.code - 'A'.code + 10
                else -> throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }

        /**
         * Grows only when desiredSize equals the current length: a 4-slot array with desiredSize 4
         * becomes 8 slots, the first 4 copied and the rest null. Any other size returns the same
         * array unchanged.
         */
        @JvmStatic fun d(
            array: Array<DoubleArray?>,
            desiredSize: Int
        ): Array<DoubleArray?> {
            var array = array
            if (desiredSize == array.size) {
                val bigger = arrayOfNulls<DoubleArray>(desiredSize * 2)
                for (i in 0 until desiredSize) {
                    bigger[i] = array[i]
                }
                array = bigger
            }
            return array
        }

        /**
         * Blank input comes back untouched, not trimmed. Each line is cleaned in order: heading,
         * bold, bullet, number, quote, then inline code. So "- 1. x" loses "- " and then "1. ",
         * leaving "x". Lines that become empty stay as empty lines.
         */
        @JvmStatic fun e(text: String): String {
            if (text.isBlank()) return text

            return text.split("\n").map { line ->
                var cleaned = line
                // 移除标题符号 #
                cleaned = Regex("^#+\\s*").replace(cleaned, "")
                // 移除加粗符号 **
                cleaned = Regex("\\*\\*(.*?)\\*\\*").replace(cleaned, "$1")
                // 移除无序列表符号
                cleaned = Regex("^\\s*[-*+]\\s+").replace(cleaned, "")
                // 移除有序列表符号
                cleaned = Regex("^\\s*\\d+\\.\\s+").replace(cleaned, "")
                // 移除引用符号 >
                cleaned = Regex("^\\s*>\\s+").replace(cleaned, "")
                // 移除代码块符号 `
                cleaned = cleaned.replace("`([^`]+)`".toRegex(), "$1")
                // 清理多余的空格
                cleaned.trim()
            }.joinToString("\n").trim()
        }

        /**
         * Produces uppercase hex pairs joined by colons, with byte 0x0A written as "0A". An
         * unknown algorithm or any other exception is printed and gives an empty string.
         */
        @JvmStatic fun h(data: ByteArray, algorithm: String): String {
            return try {
                val digest = MessageDigest.getInstance(algorithm)
                digest.update(data)
                val bytes = digest.digest()
                bytes.joinToString(":") { "%02X".format(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        @JvmStatic fun k(): Boolean {
            // True only when the java.vendor property exactly equals this text; a missing property
            // gives false.
            return "The Android Project" == System.getProperty("java.vendor")
        }

        @JvmStatic fun j(todo: TodoEntity): TodoStatus {
            return when {
                !todo.isCompleted -> {
                    val dueDate = todo.dueDate
                    if (dueDate != null && System.currentTimeMillis() > dueDate) {
                        TodoStatus.EXPIRED
                    } else {
                        TodoStatus.NORMAL
                    }
                }
                todo.dueDate != null && 
                todo.completedAt != null && 
                todo.completedAt!! > todo.dueDate!! -> TodoStatus.COMPLETED_OVERDUE
                else -> TodoStatus.COMPLETED
            }
        }

        // Binary search of pos + 1 in the offsets; returns the index of the entry that holds pos.
        @JvmStatic fun o(line: ContinueAction, pos: Int): Int {
            val offsets = line.offsets
            val key = pos + 1
            var low = 0
            // Bounds come from segments.size, so offsets needs at least that many entries. With
            // offsets [0, 5, 9], pos 4 matches key 5 and returns 1, while pos 6 has no match and
            // returns 2, the first index whose offset exceeds the key.
            var high = line.segments.size - 1
            while (low <= high) {
                val mid = (low + high) ushr 1
                val midValue = offsets[mid]
                if (midValue < key) {
                    low = mid + 1
                } else if (midValue > key) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            return low
        }

        /**
         * Poly1305: key bytes 0 to 15 form the multiplier r and bytes 16 to 31 the pad s, and the
         * 16-byte tag is computed over all of bytes. Any key not exactly 32 bytes throws.
         */
        @JvmStatic fun f(key: ByteArray, bytes: ByteArray): ByteArray {
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }

            // r is split into five 26-bit limbs, read from overlapping 4-byte windows at offsets
            // 0, 3, 6, 9, 12 shifted by 0, 2, 4, 6, 8 bits. The masks also apply the standard
            // clamping of r.
            val r0 = m(0, key) and 0x3ffffffL
            val r1 = (m(3, key) shr 2) and 0x3ffff03L
            val r2 = (m(6, key) shr 4) and 0x3ffc0ffL
            val r3 = (m(9, key) shr 6) and 0x3f03fffL
            val r4 = (m(12, key) shr 8) and 0xfffffL

            // Because 2^130 is congruent to 5 modulo 2^130 - 5, product terms that land above 130
            // bits are folded back times 5; precomputing r * 5 saves multiplies.
            val rMul1 = r1 * 5L
            val rMul2 = r2 * 5L
            val rMul3 = r3 * 5L
            val rMul4 = r4 * 5L

            var h0 = 0L
            var h1 = 0L
            var h2 = 0L
            var h3 = 0L
            var h4 = 0L

            var bytesOffsetI = 0
            // Room for 16 message bytes plus the 1 byte that marks the block's length.
            val bytesBlock = ByteArray(17)
            while (bytesOffsetI < bytes.size) {
                var blockSize = min(16, bytes.size - bytesOffsetI)
                System.arraycopy(bytes, bytesOffsetI, bytesBlock, 0, blockSize)
                // A full block puts the 1 at index 16, adding 2^128. A 5-byte tail puts its 1 at
                // index 5 and zeroes indexes 6 to 16, so index 16 stays 0.
                bytesBlock[blockSize] = 1
                if (blockSize != 16) {
                    blockSize += 1
                    Arrays.fill(bytesBlock, blockSize, 17, 0.toByte())
                }

                h0 += m(0, bytesBlock) and 0x3ffffffL
                h1 += (m(3, bytesBlock) shr 2) and 0x3ffffffL
                h2 += (m(6, bytesBlock) shr 4) and 0x3ffffffL
                h3 += (m(9, bytesBlock) shr 6) and 0x3ffffffL
                // Index 16 shifted left 24 within the top limb is bit 128 of the block value.
                h4 += ((m(
                    12,
                    bytesBlock
                ) shr 8) and 0x3ffffffL) or (bytesBlock[16].toLong() shl 24)

                // Schoolbook h * r modulo 2^130 - 5 in limbs, passing each limb's bits above 26
                // into the next.
                val tp0 = h0 * r0 + h1 * rMul4 + h2 * rMul3 + h3 * rMul2 + h4 * rMul1
                val tp1 = h0 * r1 + h1 * r0 + h2 * rMul4 + h3 * rMul3 + h4 * rMul2 + (tp0 shr 26)
                val tp2 = h0 * r2 + h1 * r1 + h2 * r0 + h3 * rMul4 + h4 * rMul3 + (tp1 shr 26)
                val tp3 = h0 * r3 + h1 * r2 + h2 * r1 + h3 * r0 + h4 * rMul4 + (tp2 shr 26)
                val tp4 = h0 * r4 + h1 * r3 + h2 * r2 + h3 * r1 + h4 * r0 + (tp3 shr 26)

                h0 = tp0 and 0x3ffffffL
                h1 = tp1 and 0x3ffffffL
                h2 = tp2 and 0x3ffffffL
                h3 = tp3 and 0x3ffffffL
                h4 = tp4 and 0x3ffffffL

                // The carry out of the top limb sits above 2^130, so it re-enters at the bottom
                // times 5.
                h0 += (tp4 shr 26) * 5L
                h1 += (h0 shr 26)
                h0 = h0 and 0x3ffffffL

                bytesOffsetI += 16
            }

            // Propagate the remaining carries through h
            h2 += (h1 shr 26)
            h1 = h1 and 0x3ffffffL
            h3 += (h2 shr 26)
            h2 = h2 and 0x3ffffffL
            h4 += (h3 shr 26)
            h3 = h3 and 0x3ffffffL
            h0 += (h4 shr 26) * 5L
            h4 = h4 and 0x3ffffffL
            h1 += (h0 shr 26)
            h0 = h0 and 0x3ffffffL

            // g is h + 5 - 2^130, that is h minus the prime; g4 is non-negative exactly when h is
            // already at least the prime, and then g is the reduced value.
            var g0 = h0 + 5L
            var g1 = h1 + (g0 shr 26)
            g0 = g0 and 0x3ffffffL
            var g2 = h2 + (g1 shr 26)
            g1 = g1 and 0x3ffffffL
            var g3 = h3 + (g2 shr 26)
            g2 = g2 and 0x3ffffffL
            val g4 = h4 + (g3 shr 26) - (1L shl 26)
            g3 = g3 and 0x3ffffffL

            // All ones when g4 is negative: keep h, otherwise take g
            val mask = g4 shr 63

            val maskTo32 = mask.inv()

            h0 = (h0 and mask) or (g0 and maskTo32)
            h1 = (h1 and mask) or (g1 and maskTo32)
            h2 = (h2 and mask) or (g2 and maskTo32)
            h3 = (h3 and mask) or (g3 and maskTo32)
            h4 = (h4 and mask) or (g4 and maskTo32)

            // Repacks the five 26-bit limbs into four 32-bit words; bits above 32 in each are
            // masked off or discarded next.
            h0 = h0 or (h1 shl 26)
            h1 = (h1 shr 6) or (h2 shl 20)
            h2 = (h2 shr 12) or (h3 shl 14)
            h3 = (h3 shr 18) or (h4 shl 8)

            // Adds s as a 128-bit little-endian number word by word with carry; the carry out of
            // the last word is dropped, giving the sum modulo 2^128.
            var tmp = m(16, key) + (h0 and 0xffffffffL)
            h0 = tmp
            tmp = m(20, key) + (h1 and 0xffffffffL) + (tmp shr 32)
            h1 = tmp
            tmp = m(24, key) + (h2 and 0xffffffffL) + (tmp shr 32)
            h2 = tmp
            tmp = m(28, key) + (h3 and 0xffffffffL) + (tmp shr 32)
            h3 = tmp
            // Final result byteBuffer
            val mac = ByteArray(16)
            p(mac, h0 and 0xffffffffL, 0)
            p(mac, h1 and 0xffffffffL, 4)
            p(mac, h2 and 0xffffffffL, 8)
            // p writes only the low 32 bits, so h3's carry beyond them is discarded here.
            p(mac, h3, 12)
            return mac
        }

        /**
         * Unsigned little-endian 32-bit read: bytes 0x01, 0x02, 0x00, 0x00 give 513. offset + 3
         * must be in range.
         */
        @JvmStatic fun m(offset: Int, byteBuffer: ByteArray): Long {
            var result: Long = (byteBuffer[offset].toLong() and 0xff)
            result = result or ((byteBuffer[offset + 1].toLong() and 0xff) shl 8)
            result = result or ((byteBuffer[offset + 2].toLong() and 0xff) shl 16)
            result = result or ((byteBuffer[offset + 3].toLong() and 0xff) shl 24)
            return result and 0xffffffffL
        }

        /**
         * Writes the low 32 bits little-endian; any higher bits of src are ignored.
         */
        @JvmStatic fun p(out: ByteArray, src: Long, offset: Int) {
            var v = src
            for (i in 0..3) {
                out[offset + i] = (v and 0xff).toByte()
                v = v shr 8
            }
        }

        /**
         * Each certificate is hashed with MD5, SHA1 and SHA-256, so the values left are those of
         * the last certificate. On any failure the error is logged and whatever was already
         * computed is returned.
         */
        @JvmStatic fun g(context: Context): SignatureInfo {
            var md5 = ""
            var sha1 = ""
            var sha256 = ""

            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )

                for (signature in packageInfo.signatures!!) {
                    md5 = h(signature.toByteArray(), "MD5")
                    sha1 = h(signature.toByteArray(), "SHA1")
                    sha256 = h(signature.toByteArray(), "SHA-256")

                    context.packageName
                }
            } catch (e: Exception) {
                Log.e("AppSignature", "获取签名信息失败", e)
                e.printStackTrace()
            }

            return SignatureInfo(
                md5.replace(":", ""),   // 去除冒号
                sha1.replace(":", ""),
                sha256.replace(":", "")
            )
        }

        // Maps the hash type's ordinal to the HMAC algorithm name.
        @JvmStatic @Throws(NoSuchAlgorithmException::class) fun q(hash: HashType): String = when (hash.ordinal) {
            // Ordinal 0 and any ordinal above 5 fall through to the exception.
            1 -> "HmacSha1"
            2 -> "HmacSha384"
            3 -> "HmacSha256"
            4 -> "HmacSha512"
            5 -> "HmacSha224"
            else -> throw NoSuchAlgorithmException("hash unsupported for HMAC: $hash")
        }

    }
}
