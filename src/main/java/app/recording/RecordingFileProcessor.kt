/*
 * Checks an audio file picked by Uri before handing it to RecordingFileProgressActivity. It reads
 * the duration off the main thread and falls back to a readability check when no duration is
 * found. It rejects files longer than the configured maximum. Otherwise it starts the progress
 * activity with the Uri, the scenario and the duration as extras. RecordingFileProcessor wraps the
 * extension as a plain suspend run().
 */
package app.recording

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.voice.LimitsConfigManager
import app.voice.MediaUtils
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理选择的录音文件
 */
private suspend fun VoiceNoteFragment.recordingFileProcessor(uri: Uri) {
        try {
            val context: Context = requireContext()
            val limitsManager = LimitsConfigManager.getInstance(context)
            
            // 确保配额已加载
            if (quotaInfo == null) {
                // Quota loading is started only while quotaInfo is still null.
                quotaManager.loadQuotaAsync()
            }
            
            // 获取文件时长（在后台线程执行）
            val fileDuration = withContext(Dispatchers.IO) {
                MediaUtils.getAudioDurationSeconds(context, uri)
            }
            
            // 如果无法获取时长，尝试检查文件是否可读（在后台线程执行）
            if (fileDuration <= 0) {
                val isReadable = withContext(Dispatchers.IO) {
                    isReadableUri(this@recordingFileProcessor, uri)
                }
                
                if (!isReadable) {
                    // isAdded is checked because the fragment may have detached during the IO
                    // work.
                    if (isAdded) {
                        Toast.makeText(requireContext(), "无法识别当前文件，文件可能已损坏，请更换其他文件", Toast.LENGTH_LONG).show()
                    }
                    return
                }
                // 如果URI可读但时长为0，可能是无法读取时长的格式，继续处理
            }
            
            // 检查录音时长是否超过限制
            val maxDuration = limitsManager.getMaxRecordingDurationSeconds()
            // Unknown durations (0 or less) skip the limit check. Minutes use integer division, so
            // 3700 s against a 3600 s limit shows 61 versus 60 minutes.
            if (fileDuration > 0 && fileDuration > maxDuration) {
                val maxMinutes = maxDuration / 60L
                val fileMinutes = fileDuration / 60L
                
                Toast.makeText(
                    context,
                    "录音文件过长（${fileMinutes}分钟），最大支持${maxMinutes}分钟",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            
            // 启动 RecordingFileProgressActivity
            val intent = Intent(requireContext(), RecordingFileProgressActivity::class.java).apply {
                putExtra("file_uri", uri.toString())
                putExtra("transcription_scenario", selectedScenario)
                putExtra("file_duration", fileDuration.toInt())
            }
            startActivity(intent)
            
        } catch (e: Exception) {
            Log.e("VoiceNoteFragment", "处理录音文件失败", e)
            if (isAdded) {
                Toast.makeText(requireContext(), "处理录音文件失败", Toast.LENGTH_LONG).show()
            }
        }
}

/** The picked file's processing as VoiceNoteResultCallback runs it: recordingFileProcessor(uri). */
class RecordingFileProcessor(private val fragment: VoiceNoteFragment, private val uri: Uri) {
    suspend fun run() = fragment.recordingFileProcessor(uri)
}
