/*
 * Maps a value by integer key. It either reads text, start time or id from a TranscriptionSegment,
 * or formats a number as a two-digit hex byte. The companion holds named ready instances, and keys
 * above 8 fall back to segment text.
 */
package app.recording

import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/**
 * 按 key 映射转写片段的字段，或将字节格式化为两位十六进制字符串。
 */
internal class MappedTranscriptionSegmentMapper(private val key: Int) : (Any?) -> Any? {
    /**
     * 格式化或映射数据。
     */
    override fun invoke(value: Any?): Any? =
        when (key) {
            0 -> (value as TranscriptionSegment).text
            // toByte keeps the low 8 bits and the formatter prints a negative byte as unsigned, so
            // 255 gives "FF" and 10 gives "0A". A value that is not a Number throws
            // ClassCastException.
            1, 3 -> String.format("%02X", (value as Number).toByte())
            2, 4 -> String.format("%02x", (value as Number).toByte())
            5, 7 -> (value as TranscriptionSegment).startTime
            6, 8 -> (value as TranscriptionSegment).id
            else -> (value as TranscriptionSegment).text
        }

    companion object {
        @JvmField val TEXT_MAPPER = MappedTranscriptionSegmentMapper(key = 0)
        @JvmField val UPPER_HEX_MAPPER = MappedTranscriptionSegmentMapper(key = 1)
        @JvmField val LOWER_HEX_MAPPER = MappedTranscriptionSegmentMapper(key = 2)

        init {
            MappedTranscriptionSegmentMapper(key = 3)
        }

        @JvmField val BYTE_HEX_MAPPER = MappedTranscriptionSegmentMapper(key = 4)
        @JvmField val TIME_MAPPER = MappedTranscriptionSegmentMapper(key = 5)
        @JvmField val ID_MAPPER = MappedTranscriptionSegmentMapper(key = 6)
        @JvmField val START_TIME_MAPPER = MappedTranscriptionSegmentMapper(key = 7)
        @JvmField val SEGMENT_ID_MAPPER = MappedTranscriptionSegmentMapper(key = 8)
        @JvmField val SEGMENT_TEXT_MAPPER = MappedTranscriptionSegmentMapper(key = 9)
    }
}
