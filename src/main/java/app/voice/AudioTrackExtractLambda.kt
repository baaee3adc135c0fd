package app.voice

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope

/**
 * The video's first audio track copied as it is into [file] (an m4a), on the caller's dispatcher (IO).
 * [onProgress] gets each new whole percent while the track declares its duration.
 */
class AudioTrackExtractLambda(
    private val context: Context,
    private val uri: Uri,
    private val file: File,
    private val headers: Map<String, String>?,
    private val onProgress: (Float) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(context, uri, headers)
            // 选取第一条音轨，原样写入 m4a
            val audioTrack = (0 until extractor.trackCount).firstOrNull { index ->
                extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw IllegalStateException()
            val format = extractor.getTrackFormat(audioTrack)
            extractor.selectTrack(audioTrack)
            // Zero disables extraction progress instead of dividing by zero.
            val totalUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            val bufferSize = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            } else {
                // 1 shl 20 = 1048576 bytes. The buffer must hold the largest single sample
                // for readSampleData to succeed.
                1 shl 20
            }
            val outMuxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Assigned before addTrack and start, so finally still releases the muxer if
            // either throws.
            muxer = outMuxer
            // Tracks must be added before start; the format is copied as is, with no
            // re-encoding.
            val outTrack = outMuxer.addTrack(format)
            outMuxer.start()
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            var lastPercent = -1
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                // Infix `and` binds tighter than `!=`, so this tests the masked sync bit.
                // It is mapped to the muxer's key-frame flag.
                val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                    MediaCodec.BUFFER_FLAG_KEY_FRAME
                } else {
                    0
                }
                // Offset 0 because readSampleData wrote the sample at the buffer start.
                info.set(0, size, extractor.sampleTime, flags)
                outMuxer.writeSampleData(outTrack, buffer, info)
                if (totalUs > 0) {
                    // A sample time of 30000000 over totalUs 120000000 gives 25. The clamp
                    // absorbs sample times past the declared duration or -1.
                    val percent = (extractor.sampleTime * 100 / totalUs).toInt().coerceIn(0, 100)
                    if (percent != lastPercent) {
                        lastPercent = percent
                        onProgress(percent.toFloat())
                    }
                }
                extractor.advance()
            }
            // Reached only after the last sample; on failure, finally releases without
            // stopping.
            outMuxer.stop()
        } finally {
            muxer?.release()
            extractor.release()
        }
    }
}
