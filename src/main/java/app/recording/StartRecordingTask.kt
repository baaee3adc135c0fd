/*
 * Starts a live recording session. It consumes one voice quota, gets a transcription id through an
 * upload, and can save audio to a local file. It then starts recognition and puts the activity
 * into its listening state. All state lives on the activity. View and Toast calls follow the IO
 * blocks, so this must run in a coroutine that resumes on the main thread.
 */
package app.recording

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.service.AudioRecorder
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartRecordingTask(private val activity: VoiceRecordLiveActivity) {

suspend fun run() {
    try {
        // The string comparison is between two equal constants, so realtime saving is on exactly
        // when the user is logged in.
        activity.realtimeEnabled = "QUICKNOTE_VV".equals("QUICKNOTE_VV", ignoreCase = true) &&
            activity.tokenManager.isLoggedIn()
        activity.tokenManager.isLoggedIn()
        val quotaPrefs = activity.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        quotaPrefs.getLong("voice_used", 0L)
        quotaPrefs.getLong("abnormal_voice_used", 0L)
        quotaPrefs.getLong("normal_voice_used", 0L)

        // 消耗配额
        val quotaManager = activity.quotaManager
        // Quota is consumed on the IO dispatcher before anything else starts. A false result ends
        // the attempt without uploading or recording.
        val consumeSuccess = withContext(Dispatchers.IO) {
            quotaManager.consumeVoiceQuota()
        }
        if (!consumeSuccess) {
            Log.e("VoiceRecordLiveActivity", "配额消耗失败")

            activity.busy = false
            activity.updateRecordingUi()

            Toast.makeText(activity, "配额不足，无法开始录音", Toast.LENGTH_LONG).show()

            return
        }

        val transcriptionId = withContext(Dispatchers.IO) {
            activity.uploadAudioAndGetTranscriptionId()
        }

        // 保存实时录音文件
        if (activity.realtimeEnabled) {
            activity.recorder = AudioRecorder(activity)
            val recordingsDir = File(activity.getExternalFilesDir(null), "recordings")
            if (!recordingsDir.exists()) {
                recordingsDir.mkdirs()
            }
            // The upload's transcription id names the file; for example, id 42 gives
            // realtime_recording_42.m4a in the recordings folder.
            val audioFileName = "realtime_recording_$transcriptionId.m4a"
            val audioFile = File(recordingsDir, audioFileName)
            // A null recorder counts as not started. On failure only the realtime flag is dropped,
            // and recognition still begins.
            val started = activity.recorder?.startRecording(audioFile.name) ?: false
            if (started) {
                audioFile.absolutePath
            } else {
                Log.e("VoiceRecordLiveActivity", "开始保存实时录音文件失败")
                activity.realtimeEnabled = false
            }
        }

        activity.binding.hintText.text = "（首次讲话后大概1-10秒内会识别出文字）"
        activity.viewModel.startRecognition(activity.recognitionLabel)

        // 更新UI状态
        activity.listening = true
        activity.saving = false
        activity.autoPauseArmed = false
        // The timerStarted guard keeps a repeated start from posting a second tick loop.
        if (!activity.timerStarted) {
            activity.timerStarted = true
            activity.mainHandler.post(activity.tickRunnable)
        }

        activity.busy = false
        activity.updateRecordingUi()
        VoiceRecordLiveActivity.startElapsedTimer(activity)
        activity.binding.contentView.post(LiveRecordUiRunnable(activity, 0))
    } catch (e: Exception) {
        // Any exception, including one from the upload, leaves the UI not busy, as a quota failure
        // does, and shows a retry toast.
        Log.e("VoiceRecordLiveActivity", "开始录音失败", e)

        activity.busy = false
        activity.updateRecordingUi()

        Toast.makeText(activity, "开始录音失败，请重试", Toast.LENGTH_LONG).show()
    }
}

}
