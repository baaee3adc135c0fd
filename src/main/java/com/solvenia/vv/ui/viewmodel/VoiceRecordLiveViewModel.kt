/*
 * Runs a live speech-recognition session and checks its text for content risk. startRecognition
 * resets the session state, connects callbacks to the voiceprint service's recognizer, and starts
 * an inactivity timer and an elapsed-seconds counter. Each final result has its whitespace removed
 * and is added to a buffer; a full buffer is handed to ContentModerationLambda. stopRecognition
 * stops the service, waits briefly for trailing segments, then runs finalizeModeration on what is
 * left. A high-risk result, or repeated medium-risk results, clears the transcript and resets the
 * current note. The transcript and partial text mirror flows collected from the voiceprint
 * service.
 */
package com.solvenia.vv.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.ContentModerationLambda
import com.google.gson.JsonObject
import com.solvenia.vv.service.AliyunContentSecurityClient
import com.solvenia.vv.service.RiskAssessmentResult
import com.solvenia.vv.service.VoiceprintService
import app.config.ConfigManager
import app.viewmodel.tasks.ContentAuditReporter
import com.solvenia.vv.data.api.QuickNoteApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.viewmodel.tasks.ModerationResult
import app.viewmodel.tasks.DetectRiskStep
import app.viewmodel.tasks.FailureReason
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.voice.QuotaManager
import app.voice.TranscriptionManager

/**
 * One transcript piece with its start time and text; transcriptList holds the lists emitted by the
 * voiceprint service's segments flow.
 */
data class SpeechSegment(
    val startTimeUs: Long,
    val text: String
)

class VoiceRecordLiveViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    /**
     * Holds Koin's Lazy wrapper itself, so the service is resolved only when its value is first
     * read.
     */
    internal val moderationService = inject<QuickNoteApiService>()
    internal val configRepository by inject<ConfigManager>()
    /**
     * Created on first access, which happens in init when the flows are collected, and bound to
     * viewModelScope.
     */
    internal val voiceprintService: VoiceprintService by lazy { VoiceprintService(application, viewModelScope) }
    private val speechRecorder: QuotaManager = QuotaManager(application)
    /**
     * Provides currentNoteId, whose note state is reset whenever moderation blocks the content.
     */
    internal val sessionManager: TranscriptionManager = TranscriptionManager.getInstance(application)

    /**
     * Drives the session: the elapsed loop runs only while it is true, and the auto-pause timer
     * fires only while it is true.
     */
    internal val listeningLive = MutableLiveData<Boolean>()
    val listening: LiveData<Boolean> get() = listeningLive

    private val elapsedLive = MutableLiveData<Long>()
    val elapsed: LiveData<Long> get() = elapsedLive

    internal val transcriptList = MutableLiveData<List<SpeechSegment>>()
    val transcript: LiveData<List<SpeechSegment>> get() = transcriptList

    private val partialTextLive = MutableLiveData<String>()
    val partialText: LiveData<String> get() = partialTextLive

    internal val pendingTextLive = MutableLiveData<String?>()
    val pendingText: LiveData<String?> get() = pendingTextLive

    private val statusLive = MutableLiveData<String>()

    private val remainingTimeText = MutableLiveData<String?>()

    private val moderationResults = MutableLiveData<List<ModerationResult>>()

    internal val warningLive = MutableLiveData<String?>()
    val warning: LiveData<String?> get() = warningLive

    internal val moderationService2 by lazy { AliyunContentSecurityClient(configRepository) }
    private val contentSecurityConfig by lazy { configRepository.getCurrentConfig()?.contentSecurity }
    /**
     * Buffer size in characters, after whitespace removal, at which a batch goes to moderation; it
     * defaults to 1900 without config.
     */
    private val realtimeThresholdChars = contentSecurityConfig?.realtimeVoiceThresholdChars ?: 1900
    /**
     * Number of medium-risk results that turns a warning into a block; with the default of 3, the
     * third such result blocks.
     */
    internal val moderationThreshold = contentSecurityConfig?.mediumRiskThreshold ?: 3
    private val realtimeVoiceEnabled = contentSecurityConfig?.realtimeVoiceCheckEnabled ?: false
    internal var mediumRiskCount: Int = 0
    /**
     * Whitespace-free text not yet checked; each flush swaps in a new builder, so the launched
     * check owns its own string.
     */
    private var realtimeBuffer: StringBuilder = StringBuilder()
    /**
     * Cleared at start and after a successful final check; when set, finalizeModeration clears it
     * even if there is no text.
     */
    internal var flushPending: Boolean = false
    private var lastActivityTime: Long = 0L
    private var autoPauseJob: Job? = null
    private var startTimeSeconds: Long = 0L
    /**
     * Only ever reset to 0 in the code shown, and subtracted from every elapsed value.
     */
    private var pausedDuration: Long = 0L

    /** Set when the recognition fails (VoiceRecordLambda), with its reason when one is known. */
    internal val recognitionFailed = MutableLiveData<Boolean>()
    internal var failureReason: FailureReason? = null
    /** The recognition runs (VoiceRecordTimeoutCheck polls while it does) and its last result or activity. */
    internal val recordingLive get() = listeningLive
    /**
     * A getter, so each read returns the current lastActivityTime rather than the value at
     * construction.
     */
    internal val lastActivityAt get() = lastActivityTime
    /** Set when no content came for the timeout (VoiceRecordTimeoutCheck). */
    internal var detectRiskStep: DetectRiskStep? = null
    internal val inactivityTimeoutLive = MutableLiveData<Boolean>()

    init {
        listeningLive.value = false
        elapsedLive.value = 0L
        transcriptList.value = emptyList()
        remainingTimeText.value = "2:00:00 剩余"
        moderationResults.value = emptyList()
        // Both collectors run until viewModelScope is cancelled; each emission replaces the whole
        // transcript list.
        viewModelScope.launch {
            voiceprintService.segments.collect { segments -> transcriptList.value = segments }
        }
        viewModelScope.launch {
            voiceprintService.partialText.collect { text -> partialTextLive.value = text }
        }
    }

    private fun appendTextToBuffer(text: String) {
        // Step 1: strip all whitespace from input text before buffering.
        val stripped = text.replace(Regex("\\s+"), "")
        // Whitespace-only results leave the buffer untouched.
        if (stripped.isEmpty()) return

        // Step 2: if adding this text would push buffer over the threshold, flush first.
        if (realtimeBuffer.isNotEmpty() && realtimeBuffer.length + stripped.length > realtimeThresholdChars) {
            val flushContent = realtimeBuffer.toString()
            realtimeBuffer = StringBuilder()
            // With checks off, the batch is still dropped, so the buffer stays bounded.
            // ContentModerationLambda checks the batch and acts on its risk (a high one stops the recording)
            if (realtimeVoiceEnabled) {
                // Each batch is launched on its own coroutine, so several checks can be in flight
                // at once.
                viewModelScope.launch { ContentModerationLambda(this@VoiceRecordLiveViewModel, flushContent)() }
            }
        }

        // Step 3: append the already-stripped text (no re-stripping needed).
        realtimeBuffer.append(stripped)
        // Also catches one result longer than the threshold arriving on an empty buffer; it is
        // sent whole as a single oversized batch.
        if (realtimeBuffer.length >= realtimeThresholdChars) {
            val contentToCheck = realtimeBuffer.toString()
            realtimeBuffer = StringBuilder()
            if (realtimeVoiceEnabled) {
                viewModelScope.launch { ContentModerationLambda(this@VoiceRecordLiveViewModel, contentToCheck)() }
            }
        }
    }

    /**
     * Returns None when realtime checks are off, when there is nothing to check, or when the
     * request fails; otherwise it returns Blocked or Warning, or None for any other risk level.
     */
    private suspend fun finalizeModeration(): ModerationResult {
        val result = ModerationResult.None

        if (!realtimeVoiceEnabled) return result

        // Fall back to the transcript (or the pending text) when the realtime buffer is empty.
        var textToCheck = realtimeBuffer.toString()
        if (textToCheck.isEmpty()) {
            val segments = transcriptList.value ?: emptyList()
            textToCheck = segments.joinToString("") { seg ->
                seg.text.replace(Regex("\\s+"), "")
            }
            val partial = pendingTextLive.value?.replace(Regex("\\s+"), "") ?: ""
            if (textToCheck.isEmpty()) {
                // The pending text is used only when the joined segments are empty, never the two
                // combined.
                textToCheck = partial
            }
        }

        if (textToCheck.isEmpty() && !flushPending) return result
        // The buffer is cleared before the request, so a failed check does not resend this text.
        realtimeBuffer = StringBuilder()
        if (textToCheck.isEmpty()) {
            flushPending = false
            return result
        }

        try {
            val client = moderationService2
            val params = JsonObject()
            params.addProperty("content", textToCheck)
            val paramsJson = AliyunContentSecurityClient.gson.toJson(params)
            // The network call runs on the IO dispatcher; the LiveData writes below happen back on
            // the caller's dispatcher.
            val assessment = withContext(Dispatchers.IO) {
                client.checkText("TextModerationPlus", "llm_query_moderation", paramsJson)
            }
            // Reached only on success; after an exception flushPending keeps its value.
            flushPending = false

            when {
                assessment.riskLevel.equals("high", ignoreCase = true) -> {
                    reportModerationResult(assessment, textToCheck)
                    transcriptList.value = emptyList()
                    pendingTextLive.value = ""
                    sessionManager.currentNoteId?.let { sessionManager.resetNoteState(it) }
                    warningLive.value = "当前内容存在风险"
                    return ModerationResult.Blocked
                }

                assessment.riskLevel.equals("medium", ignoreCase = true) -> {
                    // Example with a threshold of 3: the first and second medium results return
                    // Warning, and the third returns Blocked. The counter is not reset on a block.
                    mediumRiskCount++
                    reportModerationResult(assessment, textToCheck)
                    if (mediumRiskCount >= moderationThreshold) {
                        transcriptList.value = emptyList()
                        pendingTextLive.value = ""
                        sessionManager.currentNoteId?.let { sessionManager.resetNoteState(it) }
                        warningLive.value = "当前内容存在风险"
                        return ModerationResult.Blocked
                    }
                    warningLive.value = "请注意内容可能包含敏感信息"
                    return ModerationResult.Warning
                }

                else -> {
                    // Any level other than high or medium, including unknown strings, resets the
                    // medium streak.
                    mediumRiskCount = 0
                    return result
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceRecordLiveViewModel", "停止前兜底内容安全检测仍然失败: ${e.message}", e)
            warningLive.value = "内容安全检测失败，请检查网络"
            // After a failed check the caller gets None together with the network warning.
            return result
        }
    }

    /**
     * Returns at once when there is no current note; otherwise it launches the report and does not
     * wait for it.
     */
    internal fun reportModerationResult(assessment: RiskAssessmentResult, text: String) {
        // Nothing is recorded without a current note. Reporting runs asynchronously.
        sessionManager.currentNoteId ?: return
        viewModelScope.launch {
            ContentAuditReporter(text, assessment, this@VoiceRecordLiveViewModel).report()
        }
    }

    /**
     * Activity callbacks move lastActivityTime forward, which pushes back the deadline without
     * restarting this loop. With the default 180 s the limit is 180000 ms and the message shows
     * 180/60 = 3 minutes; integer division makes 90 s show 1. If the session is not listening at
     * the deadline, the loop keeps polling.
     */
    fun restartAutoPauseTimer() {
        autoPauseJob?.cancel()
        autoPauseJob = null
        lastActivityTime = System.currentTimeMillis()
        val autoPauseSeconds = configRepository.getCurrentConfig()?.limits?.noContentAutoPauseSeconds ?: 180L
        val autoPauseMs = autoPauseSeconds * 1000
        autoPauseJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                val elapsed = System.currentTimeMillis() - lastActivityTime
                if (elapsed >= autoPauseMs && listening.value == true) {
                    warningLive.value = "录音已自动暂停（${autoPauseSeconds / 60}分钟无识别内容）"
                    // Launched as a separate job in viewModelScope, because stopRecognition
                    // cancels autoPauseJob; run inside this job, it would be cancelled before
                    // finalizeModeration.
                    viewModelScope.launch { stopRecognition() }
                    break
                }
            }
        }
    }

    fun startRecognition(scenario: String) {
        listeningLive.value = true
        startTimeSeconds = System.currentTimeMillis() / 1000
        pausedDuration = 0
        lastActivityTime = System.currentTimeMillis()

        // Moderation state from the previous session is reset before the recognizer can deliver
        // any result.
        realtimeBuffer = StringBuilder()
        mediumRiskCount = 0
        flushPending = false

        val service = voiceprintService
        val onSuccessCallback: (String) -> Unit = { finalText ->
            lastActivityTime = System.currentTimeMillis()
            appendTextToBuffer(finalText)
        }
        val onErrorCallback: (String) -> Unit = { error -> warningLive.value = error }
        val onActivity: () -> Unit = { lastActivityTime = System.currentTimeMillis() }

        try {
            service.isRecognizing.value = true
            service.onResult = onSuccessCallback
            service.onError = onErrorCallback
            service.onActivity = onActivity
            // These lambdas read the service's callbacks at call time, so reassigning onResult,
            // onError or onActivity later still takes effect.
            service.recognizer.start(
                { text -> service.onResult?.invoke(text) },
                { error -> service.onError?.invoke(error) },
                { error -> service.onError?.invoke(error) },
                { service.onActivity?.invoke() }
            )
        } catch (e: Exception) {
            // A failed start clears both flags and returns before the timer and the elapsed loop
            // are started.
            Log.e("VoiceprintRecognitionService", "启动声纹识别失败", e)
            service.onError?.invoke("启动声纹识别失败: ${e.message}")
            service.isRecognizing.value = false
            listeningLive.value = false
            return
        }

        restartAutoPauseTimer()

        viewModelScope.launch {
            while (listeningLive.value == true) {
                // Example: started at 1000 s, now 1065 s, no pauses, so elapsed is 65. The loop
                // ends on the first tick after listeningLive turns false.
                elapsedLive.value = System.currentTimeMillis() / 1000 - startTimeSeconds - pausedDuration
                delay(1000)
            }
        }
    }

    /**
     * Returns the result of the final moderation check, so callers must wait for it before
     * treating the recording as clean.
     */
    suspend fun stopRecognition(): ModerationResult {
        val transcriptSize = transcriptList.value?.size ?: 0

        voiceprintService.stopRecognition()
        // Wait for trailing results: stop after 500 ms without new segments or 1500 ms in total.
        val waitStep = 50L
        var waited = 0L
        var waitTimeout = 500L
        var totalTimeout = 1500L
        var totalWaited = 0L
        var currentSize = transcriptSize
        // If no segments arrive, the loop exits after 500 ms (10 steps). Segments arriving every
        // 400 ms keep resetting waited, and totalWaited ends the loop at 1500 ms (30 steps).
        while (waited < waitTimeout && totalWaited < totalTimeout) {
            delay(waitStep)
            waited += waitStep
            totalWaited += waitStep
            val newSize = transcriptList.value?.size ?: 0
            if (newSize > currentSize) {
                currentSize = newSize
                waited = 0
            }
        }

        // Cleared only after the wait, so the elapsed counter and the auto-pause check keep
        // running during it.
        listeningLive.value = false

        autoPauseJob?.cancel()
        autoPauseJob = null

        val moderationResult = finalizeModeration()

        return moderationResult
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
