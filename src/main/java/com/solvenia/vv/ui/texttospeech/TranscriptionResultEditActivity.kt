package com.solvenia.vv.ui.texttospeech

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.feedback.callbacks.InputTextWatcher
import app.tts.EditClickListener
import app.tts.OpenVoiceSelection
import app.tts.ShowSaveErrorLambda
import app.tts.loadNoteDetail
import app.tts.refreshQuota
import app.voice.AuthTokenStore
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.remote.dto.CreateTextToSpeechRequest
import com.solvenia.vv.databinding.ActivityTranscriptionResultEditBinding
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 文字转语音 - 编辑页面：修改识别或合成的文字后，校验额度，再选音效重新合成。
 * Extra: note_id.
 */
class TranscriptionResultEditActivity : AppCompatActivity(), KoinComponent {

    val apiService: Lazy<QuickNoteApiService> = inject()
    val authTokenStore: Lazy<AuthTokenStore> = inject()
    val configManager: Lazy<ConfigManager> = inject()
    lateinit var quotaManager: QuotaManager
    lateinit var binding: ActivityTranscriptionResultEditBinding
    var noteId: String? = null
    var maxTextLength = 10000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTranscriptionResultEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        quotaManager = QuotaManager(this)
        noteId = intent.getStringExtra("note_id")
        maxTextLength = LimitsConfigManager.getInstance(this).getConfig()?.textToSpeechMaxInputLength ?: 10000
        binding.ivBack.setOnClickListener(EditClickListener(this, 1))
        binding.submitButton.setOnClickListener(EditClickListener(this, 0))
        binding.contentEditText.addTextChangedListener(InputTextWatcher(this, 4))
        lifecycleScope.launch {
            loadNoteDetail(this@TranscriptionResultEditActivity)
            refreshQuota(this@TranscriptionResultEditActivity)
        }
    }

    fun updateCharCount() {
        val count = (binding.contentEditText.text?.toString() ?: "").replace(Regex("\\n\\n+"), "\n").trim().length
        binding.charCountText.text = "$count/$maxTextLength"
    }

    fun setLoading(loading: Boolean) {
        binding.submitButton.isEnabled = !loading
        binding.submitButton.text = if (loading) "提交中..." else "下一步"
    }

    fun setSaving(saving: Boolean) = setLoading(saving)

    /** The edited text becomes a new text-to-speech note; its voice is chosen next. */
    suspend fun submitText(content: String, title: String?) {
        try {
            val response = apiService.value.createTextToSpeechFromText(CreateTextToSpeechRequest(content, title?.takeIf { it.isNotBlank() }))
            val newId = response.body()?.data
            if (!response.isSuccessful || response.body()?.isSuccess() != true || newId == null) {
                setSaving(false)
                Toast.makeText(this, response.body()?.message ?: "保存失败，请重试", Toast.LENGTH_SHORT).show()
                return
            }
            noteId = newId
            setSaving(false)
            OpenVoiceSelection(this).run()
            finish()
        } catch (e: Exception) {
            ShowSaveErrorLambda(this, e)()
        }
    }

    /** Saves the text as it stands in the editor (runs of blank lines made one, trimmed) with its title, as 下一步 submits it. */
    suspend fun saveTranscription() = submitText(
        (binding.contentEditText.text?.toString() ?: "").replace(Regex("\\n\\n+"), "\n").trim(),
        binding.titleEditText.text?.toString()?.trim()
    )

    fun handleBack() = finish()

    companion object {
        @JvmStatic
        fun formatQuota(activity: TranscriptionResultEditActivity, remaining: Int, total: Int) = "${remaining}字 / ${total}字"

        @JvmStatic
        fun refreshDisplay(activity: TranscriptionResultEditActivity) = activity.updateCharCount()

        @JvmStatic
        fun onTextEdited(activity: TranscriptionResultEditActivity) = activity.updateCharCount()
    }
}
