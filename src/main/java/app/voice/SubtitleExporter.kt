/*
 * Converts transcription segments into an SRT subtitle file. export drops blank segments and sorts
 * the rest, then computes each cue's start and end in seconds relative to the earliest start. It
 * strips speaker prefixes and writes CRLF-separated cues as UTF-8. The timing mode is chosen once
 * for all cues: either real times with each end clipped before the next start, or sequential times
 * estimated from text length.
 */
package app.voice

import android.util.Log
import app.voice.SubtitleTextUtils.formatTimestamp
import app.voice.SubtitleTextUtils.stripSpeakerPrefix
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * 本地语音转写结果导出为 SRT 字幕文件。
 *
 * ## 设计要点
 *
 * 1. 数据源：
 *    - 仅使用 `TranscriptionSegment` 的 text/startTime/endTime/speakerName/id。
 *
 * 2. speaker 前缀处理：
 *    - 导出 SRT 时剥离 speaker 前缀，只保留真实说话内容，避免字幕里带标签。
 *
 * 3. 时间轴策略：
 *    - 优先使用真实 startTime/endTime。
 *    - 如果所有分段 startTime 完全一致，则退化为基于文本长度的顺序时间轴。
 *
 * 4. 错误处理：
 *    - 任何异常都只记录日志并返回失败，不向上抛出。
 */
internal class SubtitleExporter(
    private val segments: List<TranscriptionSegment>,
    private val title: String,
    private val outputPath: String
) {
    /**
     * 导出字幕文件。
     *
     * @return 成功生成 SRT 文件返回 true，否则返回 false。
     */
    suspend fun export(): Boolean = withContext(Dispatchers.IO) {
        try {
            val source = segments
                .filter { it.text.isNotBlank() }
                .sortedWith(compareBy<TranscriptionSegment> {
                    // Segments with equal startTime are ordered by id, so the cue order is
                    // deterministic.
                    it.startTime
                }.thenBy { it.id })

            if (source.isEmpty()) {
                Log.e(TAG, "无有效分段，无法生成 SRT: title=$title")
                return@withContext false
            }

            // 所有分段的 startTime 都相同时，按字符数估算 startTime 和 endTime，作为兜底方案。

            var srtIndex = 0
            // 获取最小的 startTime 值，作为字幕的起始时间。
            val baseStart = source.minOf { it.startTime.toDouble() }

            // 判断所有 segments 的 startTime 是否都是一样的。
            val startTimeList = mutableListOf<Long>()
            for (segment in source) {
                startTimeList.add(segment.startTime)
            }
            // A single segment also has only one distinct start, so it uses the estimated
            // sequential timing.
            val useFallbackTiming = startTimeList.distinct().size <= 1

            val cues = StringBuilder()
            // 记录 下一条字幕的开始时间。
            var fallbackStart = 0.0

            source.forEachIndexed { idx, seg ->
                val next = source.getOrNull(idx + 1)

                // 字幕结束时间。
                val end: Double
                // 字幕开始时间。
                var start = fallbackStart

                // 正常流程，使用正常方式来获取时间戳。
                if (!useFallbackTiming) {
                    // Example: starts 10 and 12 with ends 13 and 14 give a base of 10. The first
                    // cue starts at 0, its rawEnd is 3 and the next start is 2, so its end is
                    // max(min(3, 1.95), 1.0) = 1.95.
                    start = (seg.startTime - baseStart).coerceAtLeast(0.0)
                    // An end that does not come after the start is replaced by a length-based
                    // estimate of at least 2 seconds.
                    val rawEnd = (seg.endTime - baseStart)
                        .takeIf { it > start }
                        ?: (start + estimateDuration(seg.text.length))
                    // 下一个字幕开始时间。
                    val nextStart = next?.let { (it.startTime - baseStart).coerceAtLeast(0.0) }

                    // 计算字幕结束时间。
                    end = nextStart
                        ?.let { nextBoundary -> min(rawEnd, nextBoundary - FALLBACK_GAP_SECONDS) }
                        ?.coerceAtLeast(start + 1.0)
                        ?: rawEnd.coerceAtLeast(start + 1.0)
                } else  {
                    // Example: a 20-character text lasts max(1.0, 3.0) = 3 s, so the next cue
                    // starts at 3.05.
                    end = start + max(1.0, seg.text.length * AVG_CHAR_SECONDS)
                    fallbackStart = end + FALLBACK_GAP_SECONDS
                }

                // Guard that skips a cue whose end does not follow its start; no cue number is
                // used for it.
                if (end <= start) {
                    return@forEachIndexed
                }

                // 拼接上正常格式的字幕。
                val text = stripSpeakerPrefix(seg.text.trim(), seg.speakerName)
                // A text made only of a speaker prefix becomes blank and is skipped. In fallback
                // mode its time slot has already been consumed.
                if (text.isBlank()) {
                    return@forEachIndexed
                }

                // Cue numbers count only the cues actually written, so they run consecutively from
                // 1. Embedded newlines are flattened to spaces so each cue keeps one text line.
                srtIndex++
                cues.append(srtIndex).append("\r\n")
                    .append(formatTimestamp(start)).append(" --> ").append(formatTimestamp(end)).append("\r\n")
                    .append(text.replace("\r", "").replace('\n', ' ').trim()).append("\r\n")
                    .append("\r\n")
            }

            if (srtIndex == 0) {
                Log.e(TAG, "切分后无有效字幕条目: title=$title")
                return@withContext false
            }

            val output = File(outputPath)
            output.parentFile?.mkdirs()
            output.writeText(cues.toString(), Charsets.UTF_8)
            true
        } catch (e: Exception) {
            Log.e(TAG, "生成 SRT 失败: title=$title, path=$outputPath", e)
            false
        }
    }

    /**
     * Used only for real-time cues whose end is missing or not after the start; for example, 5
     * characters give max(2.0, 0.75) = 2 s.
     */
    private fun estimateDuration(textLength: Int): Double {
        val estimated = textLength * AVG_CHAR_SECONDS
        return max(MIN_FALLBACK_DURATION_SECONDS, estimated)
    }

    companion object {
        private const val TAG = "SubtitleExporter"
        private const val FALLBACK_GAP_SECONDS = 0.05
        private const val MIN_FALLBACK_DURATION_SECONDS = 2.0
        private const val AVG_CHAR_SECONDS = 0.15
    }
}
