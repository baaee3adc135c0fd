package app.tts

import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.voice.EntertainmentTts
import app.voice.TtsInitTask
import app.voice.VoicePreviewCache
import com.solvenia.vv.R
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoadEntertainmentPreviewCoroutine(
    private val activity: VoiceSelectionActivity
    ,
    private val voiceId: String,
    ) {
    /**
     * Every branch that starts playback returns at once, so a later source is tried only when the
     * earlier ones yield nothing playable.
     */
    suspend operator fun invoke() {
        try {
            // 先查缓存
            val cached = activity.voicePreviewCache.prefs.getString(
                VoicePreviewCache.buildCacheKey(voiceId, "ENTERTAINMENT", null),
                null
            )
            if (cached != null) {
                if (!cached.startsWith("file://")) {
                    activity.playPreview(cached, voiceId)
                    return
                } else {
                    val local = cached.removePrefix("file://")
                    if (java.io.File(local).exists()) {
                        activity.playPreview(cached, voiceId)
                        return
                    } else {
                        // 缓存文件已不存在：清除缓存记录后继续走远端/本地流程
                        val key = VoicePreviewCache.buildCacheKey(voiceId, "ENTERTAINMENT", null)
                        // `apply()` writes asynchronously, and the key is rebuilt with the same
                        // arguments as the lookup above so the same entry is removed.
                        activity.voicePreviewCache.prefs.edit().remove(key).apply()
                    }
                }
            }

            // 尝试远端预览 URL
            val resp = withContext(Dispatchers.IO) {
                VoicePreviewLambda(activity, voiceId).invoke()
            }
            // Falls through to local synthesis when the HTTP call fails, the body is null,
            // `isSuccess()` is false or `data` is blank.
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null && body.isSuccess()) {
                    // A `data` value that is not a `String` throws `ClassCastException` here,
                    // which the outer catch reports.
                    val url = body.data as String?
                    if (!url.isNullOrBlank()) {
                        val local = withContext(Dispatchers.IO) {
                            DownloadVoicePreview(activity, voiceId, "ENTERTAINMENT", url).run()
                        }
                        // Only the local file URI is cached; when the download returns null the
                        // remote URL plays but is not saved, so the next call asks the server
                        // again.
                        if (local != null) {
                            val lu = "file://" + local.absolutePath
                            activity.voicePreviewCache.saveUrl(voiceId, "ENTERTAINMENT", lu, null)
                            activity.playPreview(lu, voiceId)
                        } else {
                            // 下载失败时直接播放远程 URL
                            activity.playPreview(url, voiceId)
                        }
                        return
                    }
                }
            }

            // 远端缺失 -> 使用本地 EntertainmentTts 即时合成并播放
            // 确保 ttsEngine 已创建并初始化
            if (activity.ttsEngine == null) {
                // The engine is created once and kept on the activity for later calls. On any
                // failure it is reset to null so the next call retries, and the rethrown exception
                // reaches the outer catch.
                try {
                    activity.ttsEngine = EntertainmentTts(activity, activity.apiServiceLazy.value)
                    val ok = withContext(Dispatchers.IO) { TtsInitTask(activity.ttsEngine!!).execute() }
                    if (!ok) throw RuntimeException("娱乐音效引擎初始化失败")
                } catch (e: Exception) {
                    activity.ttsEngine = null
                    Log.e("VoiceSelection", "创建或初始化娱乐音效处理器失败", e)
                    throw RuntimeException("娱乐音效引擎初始化失败: ${e.message}", e)
                }
            }
            // 选择展示用名称（用于问候语）
            val displayName = activity.entertainmentAdapter.currentList.find { it.voiceId == voiceId }?.let { v -> v.localName ?: v.displayName }?.takeIf { !it.isBlank() } ?: "配音助手"
            // 获取 App 名称用于问候语
            val appName = activity.getString(R.string.app_name)
            val prompt = "你好，我是${displayName}，欢迎使用${appName}"
            // 在后台合成问候语样音
            val result = withContext(Dispatchers.IO) {
                SoundEffectSynthesisLambda(activity, voiceId, prompt).invoke()
            }
            // The synthesized file is cached before playback, so a repeated preview takes the
            // cache path above.
            val localUri = "file://" + result.absolutePath
            // 缓存它以便复用
            activity.voicePreviewCache.saveUrl(voiceId, "ENTERTAINMENT", localUri, null)
            // 播放样音
            activity.playPreview(localUri, voiceId)
            // 后台上传样音
            activity.lifecycleScope.launch {
                activity.uploadVoiceSample(result, voiceId, "ENTERTAINMENT")
            }
            return
        } catch (e: Exception) {
            Log.e("VoiceSelection", "试听娱乐音效异常", e)
            // Switches to the main thread because the notifier works with the UI.
            withContext(Dispatchers.Main) {
                    TrialFailureNotifier(activity, e).run()
                }
            return
        }
    }
}
