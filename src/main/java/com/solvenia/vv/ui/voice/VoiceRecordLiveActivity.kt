package com.solvenia.vv.ui.voice

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.recording.PauseReason
import app.recording.StartRecordingTask
import app.recording.VoiceQuotaRefresher
import app.recording.VoiceRecordActionLambda
import app.recording.VoiceRecordClickListener
import app.recording.stopRecordingCoroutine
import app.recording.stopRecording as stopRecognitionOnDestroy
import app.voice.AuthTokenStore
import app.voice.LimitsConfigManager
import app.voice.QuotaAccumulator
import app.voice.QuotaManager
import app.voice.TranscriptionManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.databinding.ActivityVoiceRecordLiveBinding
import com.solvenia.vv.service.AudioRecorder
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 实时录音页：录音、实时转写、配额计时，停止后保存、上传并打开结果页。
 * Extras: `scenario`, `is_recording` (start at once), `recording_start_time`.
 */
class VoiceRecordLiveActivity : AppCompatActivity(), KoinComponent {

    lateinit var binding: ActivityVoiceRecordLiveBinding
    val viewModel: VoiceRecordLiveViewModel by viewModels()
    val transcriptionManager: TranscriptionManager by lazy { TranscriptionManager.getInstance(this) }
    val quotaManager: QuotaManager by lazy { QuotaManager(this) }
    val tokenManager: AuthTokenStore by inject()
    val eventReportService: EventReportService by inject()
    val apiService: QuickNoteApiService by inject()
    val transcriptionAdapter = TranscriptionAdapter()
    var recorder: AudioRecorder? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val handler get() = mainHandler

    var isRecording = false
    var listening: Boolean
        @JvmName("listeningNow") get() = isRecording
        @JvmName("listeningSet") set(value) { isRecording = value }
    var isListening: Boolean
        get() = isRecording
        set(value) { isRecording = value }
    var isPaused = false
    var isAutoPaused = false
    var busy = false
    var saving = false
    var realtimeEnabled = false
    var ossUploading: Boolean
        get() = realtimeEnabled
        set(value) { realtimeEnabled = value }
    var navigated = false
    var speakerModeEnabled = false
    val speakerEnabled get() = speakerModeEnabled
    val speakerRecognitionEnabled get() = speakerModeEnabled
    var timerStarted = false
    var autoPauseArmed = false
    var recordStartTime = 0L
    var pausedDuration = 0L
    var elapsedSeconds = 0L
    var scenario = "通用录音"
    val recognitionLabel get() = scenario

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else VoiceRecordActionLambda(this, 1)()
    }

    /** The quota tick: each recorded minute is charged ahead; at zero quota the recording stops. */
    val tickRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!timerStarted) return
            mainHandler.postDelayed(this, 60_000)
            // The first minute was charged when the recording started
            if (!isRecording || elapsedSeconds == 0L) return
            lifecycleScope.launch {
                val remaining = withContext(Dispatchers.IO) { quotaManager.getQuotaInfo().voiceQuota.remaining }
                if (remaining <= 0) {
                    Toast.makeText(this@VoiceRecordLiveActivity, "录音配额已用完，录音已自动停止", Toast.LENGTH_LONG).show()
                    stopRecording()
                    return@launch
                }
                withContext(Dispatchers.IO) { QuotaAccumulator(quotaManager).accumulate() }
                VoiceQuotaRefresher(this@VoiceRecordLiveActivity).refresh()
                val left = withContext(Dispatchers.IO) { quotaManager.getQuotaInfo().voiceQuota.remaining }
                if (left < LimitsConfigManager.getInstance(this@VoiceRecordLiveActivity).getVoiceWarningQuotaMinutes() * 60L) {
                    binding.hintLayout.visibility = View.VISIBLE
                    binding.hintText.text = "录音配额剩余不足${left / 60}分钟"
                }
            }
        }
    }
    val timerRunnable get() = tickRunnable

    private val elapsedRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!timerStarted) return
            mainHandler.postDelayed(this, 1000)
            if (!isRecording) return
            elapsedSeconds++
            updateDuration(elapsedSeconds)
            if (elapsedSeconds >= (LimitsConfigManager.getInstance(this@VoiceRecordLiveActivity).getConfig()?.maxRecordingDurationSeconds ?: 7200L)) {
                Toast.makeText(this@VoiceRecordLiveActivity, "已达到最长录音时长，录音已自动停止", Toast.LENGTH_LONG).show()
                stopRecording()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVoiceRecordLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        scenario = intent.getStringExtra("scenario") ?: scenario
        recordStartTime = intent.getLongExtra("recording_start_time", System.currentTimeMillis())
        binding.recyclerTranscription.layoutManager = LinearLayoutManager(this)
        binding.recyclerTranscription.adapter = transcriptionAdapter
        transcriptionAdapter.interactive = speakerModeEnabled
        binding.btnPause.setOnClickListener(VoiceRecordClickListener(this, 0))
        binding.btnStop.setOnClickListener(VoiceRecordClickListener(this, 3))
        binding.btnSpeaker.setOnClickListener(VoiceRecordClickListener(this, 4))
        // The hint bar's close (any kind past 22 is the live screen's)
        binding.btnCloseHint.setOnClickListener(com.google.android.material.snackbar.a_2(this, getSharedPreferences("recording_hints", MODE_PRIVATE), 23))

        viewModel.transcript.observe(this) { segments ->
            transcriptionAdapter.setItems(segments.mapIndexed { i, s ->
                mapOf("id" to i.toLong(), "speaker_id" to "Guest-1", "speaker_name" to "发言人1", "speaker_color" to "#3B82F6",
                    "segment_text" to s.text, "start_time" to s.startTimeUs / 1_000_000, "end_time" to s.startTimeUs / 1_000_000, "confidence" to 0.9f)
            })
            binding.layoutEmpty.visibility = if (segments.isEmpty()) View.VISIBLE else View.GONE
            // The local note keeps the text so far: an abnormal stop leaves it to be recovered
            if (segments.isNotEmpty()) lifecycleScope.launch(Dispatchers.IO) { app.recording.SaveVoiceNoteTask(this@VoiceRecordLiveActivity).run() }
        }
        viewModel.partialText.observe(this) { binding.tvRealtimeText.text = it }
        // The view model stops listening by itself after its no-content auto-pause: the screen pauses with it
        viewModel.listening.observe(this) { if (it == false && !saving) pauseRecording(PauseReason.AUTO) }
        viewModel.warning.observe(this) { text ->
            if (text == "当前内容存在风险") onContentRisk() else if (!text.isNullOrEmpty()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
        lifecycleScope.launch { VoiceQuotaRefresher(this@VoiceRecordLiveActivity).refresh() }
        updateRecordingUi()
        if (intent.getBooleanExtra("is_recording", false)) checkRecordPermission()
    }

    fun checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) startRecording()
        else permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startRecording() {
        if (busy || isRecording) return
        busy = true
        updateRecordingUi()
        lifecycleScope.launch { StartRecordingTask(this@VoiceRecordLiveActivity).run() }
    }

    /** Creates the local note of this recording (pending until it is synced) and returns its id. */
    suspend fun uploadAudioAndGetTranscriptionId(): String {
        val noteId = System.currentTimeMillis().toString()
        val now = System.currentTimeMillis()
        transcriptionManager.noteDao.insert(LocalVoiceNoteEntity(noteId = noteId, title = scenario, scenario = scenario,
            startTime = recordStartTime, createdAt = now, lastUpdatedAt = now, userId = quotaManager.getUserId()))
        transcriptionManager.setCurrentNote(noteId, scenario, scenario)
        return noteId
    }

    fun pauseRecording(reason: PauseReason) {
        if (!isRecording) return
        isRecording = false
        isPaused = true
        isAutoPaused = reason != PauseReason.MANUAL
        // Stopped only while the view model still listens (after its own auto-pause it has stopped already);
        // resuming waits until that stop has ended
        if (viewModel.listening.value == true) {
            busy = true
            lifecycleScope.launch { viewModel.stopRecognition(); busy = false; updateRecordingUi() }
        }
        updateRecordingUi()
    }

    fun resumeRecording() {
        if (isRecording || busy) return
        if (!isPaused) return checkRecordPermission() // its start refused or failed: 继续 starts it again
        isPaused = false
        isAutoPaused = false
        isRecording = true
        viewModel.startRecognition(recognitionLabel)
        updateRecordingUi()
    }

    fun stopRecording() {
        if (saving) return
        saving = true
        timerStarted = false
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.removeCallbacks(elapsedRunnable)
        updateRecordingUi()
        lifecycleScope.launch { stopRecordingCoroutine(this@VoiceRecordLiveActivity, elapsedSeconds, elapsedSeconds) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The microphone and the clocks are let go with the screen: the recorder a stop left running (nothing
        // to save), the minute and duration timers and, when the screen is left while listening, the recognition
        timerStarted = false
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.removeCallbacks(elapsedRunnable)
        recorder?.stopRecording()
        recorder = null
        if (viewModel.listening.value == true) CoroutineScope(Dispatchers.Main).launch { stopRecognitionOnDestroy() }
    }

    fun createDetailIntent(noteId: String, scenario: String, status: String?): Intent =
        Intent(this, RecordingFileResultActivity::class.java).putExtra("note_id", noteId)
            .putExtra("transcription_scenario", scenario).putExtra("title", scenario)
            .putExtra("recordingType", "REALTIME").putExtra("syncStatus", status)

    fun updateRecordingUi() {
        binding.recordingStatusView.text = when {
            saving -> "保存中"
            isRecording -> "录音中"
            isPaused -> "已暂停"
            else -> "准备录音"
        }
        updateButtonState()
    }

    fun updateButtonState() {
        binding.btnPause.text = if (isRecording) "暂停" else "继续"
        binding.btnPause.isEnabled = !busy && !saving
        binding.btnStop.isEnabled = !busy && !saving
        binding.btnSpeaker.isSelected = speakerModeEnabled
    }

    fun updateDuration(elapsed: Long) {
        binding.tvDuration.text = String.format("%02d:%02d:%02d", elapsed / 3600, elapsed / 60 % 60, elapsed % 60)
    }

    fun resetRecordingUi() {
        saving = false
        updateDuration(0)
        updateRecordingUi()
    }

    fun showQuotaText(text: String) {
        binding.tvQuota.text = text
    }

    fun formatQuotaText(remaining: Long, total: Long) = "剩余录音时长 ${remaining / 60}分钟 / ${total / 60}分钟"

    fun onContentRisk() {
        binding.hintLayout.visibility = View.VISIBLE
        binding.hintText.text = "当前内容存在风险"
        stopRecording()
    }

    /** The high-risk notice while it shows; RiskPostProcessLambda dismisses and clears it. */
    var riskDetectionDialog: androidx.appcompat.app.AlertDialog? = null

    /** Leaves for the result page of this recording's note (when there is one) and closes the screen, once. */
    fun navigateToResultPage() {
        if (navigated) return
        navigated = true
        transcriptionManager.getCurrentNoteId()?.let { startActivity(createDetailIntent(it, scenario, null)) }
        finish()
    }

    companion object {
        /** Starts the one-second duration timer (and checks the longest recording allowed). */
        fun startElapsedTimer(activity: VoiceRecordLiveActivity) {
            activity.mainHandler.removeCallbacks(activity.elapsedRunnable)
            activity.mainHandler.postDelayed(activity.elapsedRunnable, 1000)
        }
    }
}
