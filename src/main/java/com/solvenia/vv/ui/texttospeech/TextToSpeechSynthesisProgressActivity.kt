package com.solvenia.vv.ui.texttospeech

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tts.ProgressButtonListener
import app.tts.RefundTtsQuotaLambda
import app.tts.SynthesisProgressCoroutine
import app.tts.SynthesisProgressTask
import app.tts.SynthesisStage
import app.tts.SynthesisStarter
import app.tts.SynthesisStateUpdater
import app.tts.SynthesisStatusPoller
import app.tts.startSynthesisJob
import app.tts.uploadAudio
import app.voice.EntertainmentTts
import com.bumptech.glide.s
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityTextToSpeechSynthesisProgressBinding
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 文字转语音 - 合成进度页面。商用音效由服务端合成，本页轮询笔记状态；娱乐音效在端侧合成（EntertainmentTts）后上传。
 * Extras: note_id, voice_id, voice_name, voice_type, text.
 */
class TextToSpeechSynthesisProgressActivity : AppCompatActivity(), KoinComponent {

    val apiService: QuickNoteApiService by inject()
    lateinit var binding: ActivityTextToSpeechSynthesisProgressBinding
    val handler = Handler(Looper.getMainLooper())
    var noteId: String? = null
    var taskId: String? = null
    var label: String? = null
    var recordingId: String? = null
    var text: String? = null
    var voiceId: String? = null
    var voiceName: String? = null
    var voiceType: String? = null
    val sceneType get() = voiceType
    var synthesisCompleted = false
    var interrupted = false
    var needsRestart = false
    var job: Job? = null
    var pollDelay = 2000L
    val pollInterval get() = pollDelay
    var startTime = 0L
    var slowNoticeShown = false
    var timedOut = false
    var retryCount = 0
    var entertainmentTts: EntertainmentTts? = null
    private val poll = s(this, 5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextToSpeechSynthesisProgressBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        noteId = intent.getStringExtra("note_id")
        // The server keys the synthesis task, the entertainment upload and the start call by the note id.
        taskId = noteId
        label = noteId
        recordingId = noteId
        voiceId = intent.getStringExtra("voice_id")
        voiceName = intent.getStringExtra("voice_name")
        voiceType = intent.getStringExtra("voice_type")
        text = intent.getStringExtra("text")
        binding.closeButton.setOnClickListener(ProgressButtonListener(this, 0))
        binding.editButton.setOnClickListener(ProgressButtonListener(this, 1))
        binding.retryButton.setOnClickListener(ProgressButtonListener(this, 2))
        setStepState(1, false, true, false)
        lifecycleScope.launch { SynthesisProgressCoroutine(this@TextToSpeechSynthesisProgressActivity).run(this) }
    }

    fun setStepState(step: Int, done: Boolean, active: Boolean, failed: Boolean) {
        val names = arrayOf("校验内容", "语音合成", "生成音频")
        binding.steps[step - 1].text = names[step - 1] + when {
            failed -> "（失败）"; done -> "（完成）"; active -> "（进行中）"; else -> ""
        }
    }

    fun setStage(stage: SynthesisStage) = setStepState(stage.ordinal + 1, true, false, false)

    fun setStatus(stage: SynthesisStage, status: String) {
        setStepState(stage.ordinal + 1, false, true, false)
        binding.statusText.text = status
    }

    fun showError(message: String) {
        stopPolling()
        SynthesisStateUpdater(this, 0).run()
        binding.statusText.text = message
    }

    /** Polls the note through s(this, 5) until its synthesis ends; after 5 minutes it shows the timeout. */
    fun pollStatus() {
        stopPolling()
        startTime = System.currentTimeMillis()
        handler.postDelayed(poll, pollInterval)
    }

    suspend fun checkSynthesisStatus(id: String) = SynthesisStatusPoller(this, id).run()

    fun showSlowNotice() = SynthesisStateUpdater(this, 1).run()

    fun showTimeout() = SynthesisStateUpdater(this, 2).run()

    /** After its timeout s(this, 5) posts itself again; those runs only show the timeout again, until a retry or leaving stops them. */
    fun stopPolling() = handler.removeCallbacks(poll)

    /** The poll (s type 5) carries the timeout, so cancelling the timeout stops the poll. */
    fun cancelTimeout() = stopPolling()

    fun onCompleted() = onSynthesisComplete(this)

    fun cleanupSynthesis() {
        job?.cancel()
        entertainmentTts?.release()
        entertainmentTts = null
    }

    fun openEntertainmentResult() {
        startActivity(Intent(this, TextToSpeechResultActivity::class.java).putExtra("note_id", noteId))
        finish()
    }

    override fun onDestroy() {
        // Leaving an entertainment synthesis cancels it (the hint says so).
        if (voiceType == "ENTERTAINMENT" && !synthesisCompleted) interrupted = true
        cleanupSynthesis()
        stopPolling()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun onSynthesisComplete(activity: TextToSpeechSynthesisProgressActivity) {
            activity.synthesisCompleted = true
            activity.stopPolling()
            activity.cancelTimeout()
            activity.setStepState(3, true, false, false)
            activity.openEntertainmentResult()
        }

        /** Commercial voices: the server synthesises; the screen polls the note's status. */
        @JvmStatic
        suspend fun runCommercialSynthesis(activity: TextToSpeechSynthesisProgressActivity) {
            val response = SynthesisStarter(activity).start()
            if (response.isSuccessful && response.body()?.isSuccess() == true) activity.pollStatus()
            else activity.showError(response.body()?.message ?: "开始合成失败")
        }

        /** Entertainment voices: marked started on the server, spoken here, and the WAV uploaded as the result. */
        @JvmStatic
        suspend fun awaitSynthesis(activity: TextToSpeechSynthesisProgressActivity) {
            try {
                val started = activity.startSynthesisJob()
                if (!started.isSuccessful || started.body()?.isSuccess() != true) {
                    activity.showError(started.body()?.message ?: "开始合成失败")
                    return
                }
                activity.entertainmentTts = EntertainmentTts(activity, activity.apiService)
                val wav = SynthesisProgressTask(activity, Ref.ObjectRef<String>().apply { element = activity.voiceId })() as File
                val uploaded = uploadAudio(wav, activity)
                if (uploaded.isSuccessful && uploaded.body()?.isSuccess() == true) onSynthesisComplete(activity)
                else activity.showError(uploaded.body()?.message ?: "上传音频失败")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                activity.showError(e.message ?: "合成失败")
                RefundTtsQuotaLambda(activity, "娱乐音效合成失败")()
            }
        }
    }
}
