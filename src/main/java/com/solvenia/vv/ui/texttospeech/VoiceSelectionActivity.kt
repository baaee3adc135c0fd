package com.solvenia.vv.ui.texttospeech

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.tts.DownloadVoicePreview
import app.tts.LoadEntertainmentPreviewCoroutine
import app.tts.LoadVoicesCoroutine
import app.tts.PlaybackCompletionListener
import app.tts.PreviewPlayerErrorListener
import app.tts.RetryDialogTask
import app.tts.errorRetryDialog
import app.tts.retryDialog
import app.tts.PreviewPlayerPreparedListener
import app.tts.SelectVoiceTask
import app.tts.SsmlConfig
import app.tts.VoiceItem
import app.tts.VoiceSelectionChipListener
import app.tts.VoiceSelectionClickListener
import app.tts.VoiceSelectionHandler
import app.tts.loadNoteContent
import app.tts.playCommercialPreview
import app.voice.EntertainmentTts
import app.voice.VoicePreviewCache
import com.google.android.material.chip.Chip
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityVoiceSelectionBinding
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 文字转语音 - 音效选择页面：商用音效（服务端合成）与娱乐音效（端侧合成），选中后开始合成。
 * Extras: note_id, source_activity (text_input / transcription_edit).
 */
class VoiceSelectionActivity : AppCompatActivity(), KoinComponent {

    val apiServiceLazy: Lazy<QuickNoteApiService> = inject()
    val apiService: QuickNoteApiService get() = apiServiceLazy.value
    lateinit var binding: ActivityVoiceSelectionBinding
    lateinit var commercialAdapter: VoiceSelectionAdapter
    lateinit var entertainmentAdapter: VoiceSelectionAdapter
    var commercialVoices: List<VoiceItem> = emptyList()
    val voices get() = commercialVoices
    val voicePreviewCache by lazy { VoicePreviewCache(this) }
    var ttsEngine: EntertainmentTts? = null
    val entertainmentTts get() = ttsEngine
    var previewPlayer: MediaPlayer? = null
    var currentPreview: String? = null
    var currentSsmlConfig: SsmlConfig? = null
    var previewVoiceName: String? = null
    var previewDisplayName: String? = null
    var previewSampleText: String? = null
    var noteId: String? = null
    var taskId: String? = null
    var transcriptionText: String? = null
    var voiceId: String? = null
    var voiceName: String? = null
    var voiceType: String? = null
    var params: SsmlConfig? = null
    var language: String? = null
    var dialect: String? = null
    var gender: String? = null
    var closed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVoiceSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        noteId = intent.getStringExtra("note_id")
        // The voice is chosen for the note's synthesis task, which the server keys by the note id.
        taskId = noteId
        commercialAdapter = VoiceSelectionAdapter(VoiceSelectionHandler(this, 0), VoiceSelectionHandler(this, 1))
        entertainmentAdapter = VoiceSelectionAdapter(VoiceSelectionHandler(this, 2), VoiceSelectionHandler(this, 3))
        binding.rvCommercial.adapter = commercialAdapter
        binding.rvEntertainment.adapter = entertainmentAdapter
        binding.ivBack.setOnClickListener(VoiceSelectionClickListener(this, 0))
        binding.btnStartSynthesis.setOnClickListener(VoiceSelectionClickListener(this, 1))
        lifecycleScope.launch {
            loadNoteContent(this@VoiceSelectionActivity)
            LoadVoicesCoroutine(this@VoiceSelectionActivity).run()
        }
    }

    /** Commercial voices of the chosen language and gender (any when none is chosen). */
    fun refreshVoiceList() {
        commercialAdapter.submitList(commercialVoices.filter {
            (language == null || language == "all" || it.locale.startsWith(language!!)) && (gender == null || it.gender.equals(gender, true))
        })
    }

    fun refreshVoices() = refreshVoiceList()

    /**
     * The dialect row of Chinese voices (VoiceSelectionChipListener shows it for language zh): its chips are made
     * once, the chosen dialect's (or 全部) is checked, and a choice refilters through the listener's dialect mode.
     */
    fun showDialectChips() {
        val group = binding.chipGroupDialect
        val chips = listOf(
            Triple(R.id.chip_dialect_all, "全部", "all"), Triple(R.id.chip_dialect_mandarin, "普通话", "zh-CN"),
            Triple(R.id.chip_dialect_cantonese, "粤语", "yue-CN"), Triple(R.id.chip_dialect_wu, "吴语", "wuu-CN"),
            Triple(R.id.chip_dialect_taiwan, "台湾", "zh-TW"), Triple(R.id.chip_dialect_fujian, "福建", "zh-CN-fujian"),
            Triple(R.id.chip_dialect_sichuan, "四川", "zh-CN-sichuan"), Triple(R.id.chip_dialect_northeast, "东北", "zh-CN-liaoning"),
            Triple(R.id.chip_dialect_hunan, "湖南", "zh-CN-hunan"), Triple(R.id.chip_dialect_gansu, "甘肃", "zh-CN-gansu"),
            Triple(R.id.chip_dialect_shandong, "山东", "zh-CN-shandong"), Triple(R.id.chip_dialect_shaanxi, "陕西", "zh-CN-shaanxi"),
            Triple(R.id.chip_dialect_henan, "河南", "zh-CN-henan"), Triple(R.id.chip_dialect_guangxi, "广西", "zh-CN-guangxi")
        )
        if (group.childCount == 0) {
            group.isSingleSelection = true
            chips.forEach { (id, label) -> group.addView(Chip(this).apply { this.id = id; text = label; isCheckable = true }) }
            group.setOnCheckedStateChangeListener(VoiceSelectionChipListener(this, 1))
        }
        val checked = (chips.firstOrNull { it.third == (dialect ?: "all") } ?: chips[0]).first
        if (group.checkedChipId != checked) group.check(checked)
    }

    fun updateSelectionState() {
        commercialAdapter.updateSelectedVoice(voiceId)
        entertainmentAdapter.updateSelectedVoice(voiceId)
        binding.btnStartSynthesis.isEnabled = voiceId != null
    }

    /** A commercial voice synthesises with the parameters set for it, or the defaults of the parameter sliders. */
    fun prepareForSynthesis() {
        params = if (voiceType == "COMMERCIAL") currentSsmlConfig ?: SsmlConfig(1.0f, 0f, 100f, null, null, 1.0f, null) else null
    }

    fun startSynthesis(type: String, name: String, id: String, params: SsmlConfig?) {
        setLoading(true)
        lifecycleScope.launch { SelectVoiceTask(params, id, type, name, this@VoiceSelectionActivity)() }
    }

    fun setLoading(loading: Boolean) {
        binding.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnStartSynthesis.isEnabled = !loading && voiceId != null
    }

    /**
     * The voice-parameter sliders' values as the synthesis takes them (ApplyVoiceClickListener): rate is
     * progress/100 + 0.5 (50 shows 1.00), pitch progress/2 - 20 (40 shows 0.0), style degree progress/100 + 0.01 (99 shows 1.00).
     */
    fun showRateValue(view: TextView, progress: Int) {
        view.text = String.format(java.util.Locale.ROOT, "%.2f", progress / 100f + 0.5f)
    }

    fun showPitchValue(view: TextView, progress: Int) {
        view.text = String.format(java.util.Locale.ROOT, "%.1f", progress / 2f - 20f)
    }

    fun showStyleDegreeValue(view: TextView, progress: Int) {
        view.text = String.format(java.util.Locale.ROOT, "%.2f", progress / 100f + 0.01f)
    }

    fun previewVoice(type: String, id: String, name: String?) {
        lifecycleScope.launch {
            if (type == "ENTERTAINMENT") {
                entertainmentAdapter.updatePreviewingVoice(id)
                LoadEntertainmentPreviewCoroutine(this@VoiceSelectionActivity, id)()
            } else {
                commercialAdapter.updatePreviewingVoice(id)
                playCommercialPreview(this@VoiceSelectionActivity, id, name ?: id)
            }
        }
    }

    fun previewVoice(voiceName: String, displayName: String, sampleText: String, ssml: SsmlConfig?) {
        currentSsmlConfig = ssml
        previewVoice("COMMERCIAL", voiceName, displayName)
    }

    fun generatePreview(voiceId: String, voiceName: String) = previewVoice("COMMERCIAL", voiceId, voiceName)

    suspend fun downloadVoicePreview(type: String, voiceId: String, url: String) = DownloadVoicePreview(this, voiceId, type, url).run()

    /** The preview failed: its mark on the list goes, and the first commit's dialogs offer a retry. */
    fun showRetryDialogTask(voiceId: String, voiceName: String) {
        commercialAdapter.updatePreviewingVoice(null)
        RetryDialogTask(this, voiceId, voiceName).run()
    }

    suspend fun showRetryDialogCoroutine(message: String, voiceId: String, voiceName: String) {
        commercialAdapter.updatePreviewingVoice(null)
        retryDialog(this, message, voiceId, voiceName)
    }

    suspend fun showErrorRetryDialogCoroutine(e: Exception, voiceId: String, voiceName: String) {
        commercialAdapter.updatePreviewingVoice(null)
        errorRetryDialog(this, e, voiceId, voiceName)
    }

    fun playPreview(url: String, voiceId: String) {
        previewPlayer?.release()
        previewPlayer = null
        currentPreview = voiceId
        previewPlayer = MediaPlayer().apply {
            try { setDataSource(url) } catch (e: Exception) { release(); throw e }
            setOnPreparedListener(PreviewPlayerPreparedListener(this@VoiceSelectionActivity))
            setOnErrorListener(PreviewPlayerErrorListener(this@VoiceSelectionActivity))
            setOnCompletionListener(PlaybackCompletionListener(this@VoiceSelectionActivity, 1))
            prepareAsync()
        }
    }

    override fun onDestroy() {
        closed = true
        previewPlayer?.release()
        previewPlayer = null
        ttsEngine?.release()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun apiService(activity: VoiceSelectionActivity) = activity.apiService

        @JvmStatic
        fun playPreview(activity: VoiceSelectionActivity, url: String, voiceId: String) = activity.playPreview(url, voiceId)

        @JvmStatic
        fun selectVoice(activity: VoiceSelectionActivity, type: String, voiceId: String, voiceName: String) {
            activity.voiceType = type
            activity.voiceId = voiceId
            activity.voiceName = voiceName
            activity.updateSelectionState()
        }

        /** The server holds the chosen voice: on to the synthesis progress screen with it and the note's text. */
        @JvmStatic
        fun applySelection(activity: VoiceSelectionActivity, voiceId: String, type: String, voiceName: String) {
            activity.setLoading(false)
            activity.startActivity(Intent(activity, TextToSpeechSynthesisProgressActivity::class.java)
                .putExtra("note_id", activity.noteId).putExtra("voice_id", voiceId).putExtra("voice_name", voiceName)
                .putExtra("voice_type", type).putExtra("text", activity.transcriptionText))
            activity.finish()
        }

        @JvmStatic
        fun showError(activity: VoiceSelectionActivity, message: String) {
            activity.setLoading(false)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
