/*
 * Ends a live recording. It first charges the elapsed time to the quota manager, then notifies the
 * activity. Next it pauses live listening and voiceprint recognition if they are active. Finally
 * it clears the recording flags, cancels the timer and resets the input and wave views.
 */
package app.recording

import android.content.Context
import android.util.Log
import android.view.View
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun stopRecording(activity: VoiceRecordLiveActivity, stopTimeMillis: Long, timestampMillis: Long) {
        val quotaPrefs = activity.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
        val maxVoice = quotaPrefs.getLong("voice_used", 0)
        val beforeMax = quotaPrefs.getLong("abnormal_voice_used", 0)
        val limit = quotaPrefs.getLong("normal_voice_used", 0)
        val normalTime = (stopTimeMillis - activity.recordStartTime) / 1000
        val accumulatedSeconds = activity.accumulatedMillis / 1000
        val viewModel = activity.viewModel
        viewModel.transcript.value?.joinToString("") { it.toString() }
        // Elapsed seconds use integer division, so 12,900 ms since recordStartTime counts as 12
        // seconds.
        val realTime = (stopTimeMillis - activity.recordStartTime) / 1000
        // Record the used voice time with the quota manager
        withContext(Dispatchers.IO) {
            // The quota is charged on the IO dispatcher before any UI teardown, and the rest runs
            // after the caller's dispatcher resumes.
            activity.quotaManager.addVoiceUsed(realTime)
        }
        VoiceRecordLiveActivity.onRecordingStopped(activity)
        activity.binding.recordingStatusView.visibility = View.GONE
        // Pause live listening if it is still active
        if (viewModel.listeningLive.value == true) {
            viewModel.listeningLive.value = false
            // pausedDuration receives the current wall-clock time in seconds.
            viewModel.pausedDuration =
                System.currentTimeMillis() / 1000
            val voiceprintService = viewModel.voiceprintService
            try {
                // isRecognizing is cleared before pause is called, so it stays false even if pause
                // throws. That failure is only logged, and teardown continues.
                voiceprintService.isRecognizing.value = false
                voiceprintService.recognizer.pause()
            } catch (e: Exception) {
                Log.e("VoiceprintRecognitionService", "暂停声纹识别失败", e)
            }
            // The auto-pause job is cancelled and nulled so it cannot fire after listening stops.
            viewModel.autoPauseJob?.cancel()
            viewModel.autoPauseJob = null
        }
        activity.isRecording = false
        activity.isSpeaking = false
        activity.hasPendingText = false
        // Cancel the pending timer runnable
        if (activity.isTimerScheduled) {
            // The callback is removed only when the flag marks it as scheduled, and the flag is
            // cleared along with it.
            activity.isTimerScheduled = false
            activity.handler.removeCallbacks(activity.timerRunnable)
        }
        // Reset input UI state
        activity.resetInputState()
        // Stop the wave animation and clear its drawing
        val waveView = activity.binding.waveLineView
        waveView.stopAnim()
        waveView.clearDraw()
    }
