/*
 * Collects the text and title for text-to-speech. onCreate reads the length limit and attaches the
 * back, next and text-change listeners, each built with this activity. It then fills the input
 * from the intent or the clipboard, starts a quota refresh in lifecycleScope and draws the
 * character count. updateCharCount and setLoadingState are public so that outside code can call
 * back in. Prefilled text has its single line breaks doubled, and the counter collapses runs of
 * breaks back to one, so the doubling never raises the count.
 */
package com.solvenia.vv.ui.texttospeech

import android.content.ClipboardManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.feedback.callbacks.InputTextWatcher
import com.google.gson.Gson
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityTextToSpeechInputBinding
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.tts.InputClickListener
import app.tts.QuotaDisplayRefresher
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import app.config.ConfigManager
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService

/**
 * 文字转语音 - 输入页面
 * 支持文本输入、标题输入
 */
class TextToSpeechInputActivity : AppCompatActivity(), KoinComponent {

    lateinit var binding: ActivityTextToSpeechInputBinding
    /**
     * This is built in onCreate with this activity instead of being injected like the fields
     * below.
     */
    lateinit var quotaManager: QuotaManager
    /**
     * These are resolved lazily through Koin on first access, so each needs a matching definition
     * in the Koin graph or that first access throws.
     */
    val gson: Gson by inject()
    val apiService: QuickNoteApiService by inject()
    val authTokenStore: AuthTokenStore by inject()
    val configManager: ConfigManager by inject()

    // 从端侧指标中心动态获取限制值
    var maxLength: Int = 10000  // 默认值

    /**
     * 格式化字数额度，例如 "12字 / 100字"
     */
    fun formatCharQuota(used: Int, total: Int): String = "${used}字 / ${total}字"

    companion object {
        /**
         * Passes remaining as the first number, so remaining 40 of total 100 renders as "40字 /
         * 100字".
         */
        @JvmStatic
        fun formatCountLabel(activity: TextToSpeechInputActivity, remaining: Int, total: Int) = activity.formatCharQuota(remaining, total)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTextToSpeechInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        quotaManager = QuotaManager(this)

        // 从指标管理器获取文本转语音的字符数上限
        val limitsConfig = LimitsConfigManager.getInstance(this).getConfig()
        // Falls back to 10000 when no limits config is available, matching the field's default.
        maxLength = limitsConfig?.textToSpeechMaxInputLength ?: 10000

        // Listeners are attached before handleIntentData, so the setText calls there already reach
        // the InputTextWatcher.
        setupListeners()
        handleIntentData()
        // 刷新配额显示
        lifecycleScope.launch {
            // Launched in lifecycleScope, so it is cancelled when the activity is destroyed.
            QuotaDisplayRefresher(this@TextToSpeechInputActivity).refresh()
        }
        updateCharCount()
    }

    /**
     * 窗口焦点变化回调
     * 当activity获得焦点且输入框为空时，自动弹出键盘
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // This fires on every focus gain, such as returning from a dialog, but the blank check
        // below only shows the keyboard when there is no text yet.
        if (hasFocus) {
            val currentText = binding.etTextInput.text
            // 只有在输入框为空时才自动弹出键盘
            if (currentText.isNullOrBlank()) {
                binding.etTextInput.requestFocus()
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                imm.showSoftInput(
                    binding.etTextInput,
                    android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // 重置加载状态（防止从其他页面返回时按钮仍处于"创建中..."状态）
        setLoadingState(false)
    }

    private fun setupListeners() {
        // 返回按钮
        binding.ivBack.setOnClickListener(InputClickListener(this, 1))

        // 下一步按钮
        binding.btnNext.setOnClickListener(InputClickListener(this, 0))

        // 文本输入监听
        binding.etTextInput.addTextChangedListener(InputTextWatcher(this, 3))
    }

    /**
     * Counts the text after each run of two or more line breaks becomes one and the ends are
     * trimmed. For example, "Hi", three breaks, then "yo " counts 5 (Hi, one break, yo), and blank
     * input counts 0. Only the label text and colour change, and text past maxLength is not cut.
     */
    fun updateCharCount() {
        val text = binding.etTextInput.text?.toString() ?: ""

        // 统一计算：展示层与逻辑层保持一致
        val normalized = if (text.isNotBlank()) {
            text.replace(Regex("\\n\\n+"), "\n")
        } else {
            text
        }
        val charCount = normalized.trim().length

        // 显示计数：当前字符数/最大字符数
        binding.tvCharCount.text = "$charCount/$maxLength"

        // 字符数超过上限时，计数显示为红色警告
        if (charCount > maxLength) {
            binding.tvCharCount.setTextColor(resources.getColor(R.color.error_red, theme))
        } else {
            binding.tvCharCount.setTextColor(
                resources.getColor(R.color.text_secondary, theme)
            )
        }
    }

    private fun handleIntentData() {
        // 处理 pre_filled_text Extra，没有时尝试读取剪贴板
        val preFilledText = intent.getStringExtra("pre_filled_text")
        val isReEdit = intent.getBooleanExtra("is_re_edit", false)

        if (!preFilledText.isNullOrBlank()) {
            // 将单个换行符替换为双换行符，使段落更清晰
            val formattedText = if (preFilledText.isNotBlank()) {
                // Doubles only a line break with no break on either side. For example, in "a", one
                // break, "b", two breaks, "c", the single break is doubled and the pair is kept.
                // The cursor then goes to the end.
                preFilledText.replace(Regex("(?<!\\n)\\n(?!\\n)"), "\n\n")
            } else {
                preFilledText
            }

            binding.etTextInput.setText(formattedText)
            binding.etTextInput.setSelection(formattedText.length)
        } else {
            // 尝试自动粘贴剪贴板内容
            try {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val primaryClip = clipboard.primaryClip
                if (primaryClip != null && primaryClip.itemCount > 0) {
                    val clipData = primaryClip.getItemAt(0)
                    val clipText = clipData.text?.toString()
                    if (!clipText.isNullOrBlank()) {
                        // 将单个换行符替换为双换行符，使段落更清晰
                        val formattedClipText = if (clipText.isNotBlank()) {
                            clipText.replace(Regex("(?<!\\n)\\n(?!\\n)"), "\n\n")
                        } else {
                            clipText
                        }
                        binding.etTextInput.setText(formattedClipText)
                        binding.etTextInput.setSelection(formattedClipText.length)
                    }
                }
            } catch (e: Exception) {
                // 剪贴板访问失败，忽略
            }
        }
    }

    /**
     * Disables both inputs and the next button together and dims the button to 60% opacity, so
     * nothing can be edited or sent again while loading. Passing false restores all of them.
     */
    fun setLoadingState(loading: Boolean) {
        binding.btnNext.isEnabled = !loading
        binding.btnNext.text = if (loading) "创建中..." else "下一步"
        binding.btnNext.alpha = if (loading) 0.6f else 1.0f
        binding.etTextInput.isEnabled = !loading
        binding.etTitleInput.isEnabled = !loading
    }
}
