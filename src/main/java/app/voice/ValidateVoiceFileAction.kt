/*
 * Checks a file picked for import and returns the next step as QuotaInsufficient, TextMessage or
 * NavigateAction. It first tries to keep read access to content URIs. It then rejects the file
 * when the remaining voice-file quota is below the configured minimum, when the duration cannot be
 * read and the file cannot be read either, or when the file is longer than the maximum. Otherwise
 * it builds the import intent.
 */
package app.voice

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.VoiceQuota

/**
 * 验证/检查拟导入文件是否符合要求
 */
class ValidateVoiceFileAction(
    private val context: Context,
    private val uri: Uri,
    private val transcriptionScenario: String
) {
    suspend operator fun invoke(): Any {
        if (uri.scheme == "content" && uri.authority != "media") {
            try {
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (_: Exception) { uri.toString() }
        }
        val quotaStatus = QuotaManager(context).loadQuotaAsync() as? QuotaInfo
        // Missing quota info counts as zero remaining, so the file is rejected whenever the
        // minimum is above zero.
        val voiceQuota = quotaStatus?.voiceFileQuota ?: VoiceQuota(0, 0, 0)
        val limitsManager = LimitsConfigManager.getInstance(context)
        val remainingSeconds = voiceQuota.remaining
        if (remainingSeconds < limitsManager.getMinRecordingQuotaSeconds()) {
            return QuotaInsufficient(remainingSeconds)
        }
        val durationSeconds = MediaUtils.getAudioDurationSeconds(context, uri)
        // An unknown duration does not reject the file by itself; a readable file goes on with
        // duration 0 and skips the length check.
        if (durationSeconds <= 0) {
            // 时长无法解析时，尝试读取一个字节判断文件是否可读
            val canRead = try {
                context.contentResolver.openInputStream(uri)?.use { it.read() >= 0 } ?: false
            } catch (_: Exception) {
                uri.toString()
                false
            }
            if (!canRead) {
                return TextMessage("无法识别当前文件，文件可能已损坏，请更换其他文件")
            }
        }
        val maxDurationSeconds = limitsManager.getMaxRecordingDurationSeconds()
        // For example, 5400 seconds against a 3600-second limit is rejected, and the message gives
        // both values in minutes.
        if (durationSeconds > 0 && durationSeconds > maxDurationSeconds) {
            return TextMessage("录音文件过长（${durationSeconds / 60}分钟），最大支持${maxDurationSeconds / 60}分钟")
        }
        val durationSecondsInt = durationSeconds.toInt().coerceAtLeast(0)
        val navResult = DialogHelper.createImportIntent(context, uri, durationSecondsInt, transcriptionScenario, null, false)
        return NavigateAction(navResult)
    }
}
