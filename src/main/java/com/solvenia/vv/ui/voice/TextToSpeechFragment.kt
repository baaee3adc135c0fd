/*
 * Fragment that shows the monthly text-to-speech quota and the upload size limit, opens an audio
 * picker, and can show a membership upgrade dialog. onCreateView binds the layout. onViewCreated
 * then creates the QuotaManager, registers result handlers, wires both buttons and loads the
 * quota. refreshQuota prefers the backend quota for logged-in users and otherwise falls back to
 * local and config values. The binding and ttsEngine fields are shared by every method, so quota
 * refreshes do nothing until onViewCreated has set ttsEngine.
 */
package com.solvenia.vv.ui.voice

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.c_2
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.recording.TextToSpeechClickListener
import app.recording.TextToSpeechResultHandler
import app.voice.AudioFileUtils
import app.voice.AuthTokenStore
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import com.solvenia.vv.R
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.databinding.DialogQuotaWarningBinding
import com.solvenia.vv.databinding.FragmentTextToSpeechBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TextToSpeechFragment : Fragment(), KoinComponent {

    /**
     * Set in onCreateView and cleared in onDestroyView; every later access goes through !!.
     */
    var binding: FragmentTextToSpeechBinding? = null
    var ttsEngine: QuotaManager? = null
    /**
     * Last quota received from the backend, stored only by updateQuotaText.
     */
    var quotaInfo: QuotaInfo? = null

    val quotaService: AuthTokenStore by inject()
    val config: ConfigManager by inject()
    val configLazy: Lazy<com.solvenia.vv.data.api.QuickNoteApiService> = inject()

    /**
     * Assigned in onViewCreated, so calling launchAudioPicker earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioPickerLauncher: ActivityResultLauncher<Intent>

    fun launchAudioPicker() {
        audioPickerLauncher.launch(
            AudioFileUtils.createDefaultPickIntent(requireContext())
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_text_to_speech, container, false)
        binding = FragmentTextToSpeechBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        refreshQuota()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before refreshQuota below, because refreshQuota returns early while
        // ttsEngine is null.
        ttsEngine = QuotaManager(requireContext())

        val limitsCfg = LimitsConfigManager.getInstance(requireContext()).getConfig()
        // Falls back to 50L * 1024 * 1024 = 52428800 bytes when no limits config is available.
        val maxBytes = limitsCfg?.textToSpeechFileMaxSizeBytes ?: (50L * 1024 * 1024)
        // Integer division truncates, so 15728639 bytes shows as 14MB rather than 15MB.
        val maxMB = maxBytes / (1024 * 1024)
        binding!!.tvUploadFileSizeLimit.text = "文件最大：${maxMB}MB"

        // Both permission launchers are registered but not kept
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            TextToSpeechResultHandler(this, 0)
        )
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            TextToSpeechResultHandler(this, 1)
        )

        audioPickerLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                TextToSpeechResultHandler(this, 2)
            )

        refreshQuota()

        // Each listener gets this fragment and an index (0 or 1) that selects its behaviour.
        binding!!.fabInputText.setOnClickListener(TextToSpeechClickListener(this, 0))

        binding!!.fabUploadAudio.setOnClickListener(TextToSpeechClickListener(this, 1))
    }

    /**
     * Called from both onViewCreated and onResume, so the first display triggers two refreshes.
     */
    fun refreshQuota() {
        ttsEngine ?: return

        lifecycleScope.launch {
            if (isAdded) {
                try {
                    if (quotaService.isLoggedIn()) {
                        // runCatching turns a failed backend fetch into the local fallback below
                        // instead of reaching the outer catch.
                        val backendResult = runCatching { ttsEngine!!.fetchRemoteQuota() }
                        if (backendResult.isSuccess) {
                            // A null result or a value that is not a QuotaInfo also falls through
                            // to the local path.
                            val freshQuota = backendResult.getOrNull() as? QuotaInfo
                            if (freshQuota != null) {
                                requireActivity().runOnUiThread {
                                    updateQuotaText(freshQuota)
                                }
                                return@launch
                            }
                        }
                    }

                    val limit = config.getTextToSpeechLimit()
                    // With no stored text-to-speech quota, remaining equals the configured limit,
                    // for example 500/500字.
                    val remaining = ttsEngine!!.getQuotaInfo().textToSpeechQuota?.remaining ?: limit
                    withContext(Dispatchers.Main) {
                        binding!!.tvQuotaTextToSpeech.text =
                            "本月剩余 " + formatQuota(remaining, limit)
                    }
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun updateQuotaText(quota: QuotaInfo) {
        quotaInfo = quota
        val rt = quota.textToSpeechQuota
        // Backend quota is shown as remaining/total, for example remaining 120 and total 500 give
        // 120/500字.
        if (rt != null) {
            val remaining = rt.remaining
            val total = rt.total
            val used = rt.used
            val text = formatQuota(remaining, total)
            binding!!.tvQuotaTextToSpeech.text = "本月剩余 $text"
        } else if (quotaService.isLoggedIn()) {
            binding!!.tvQuotaTextToSpeech.text = "本月剩余 " + formatQuota(0, 0)
        } else {
            // Without a backend quota the configured limit is shown as both remaining and total
            val limit = config.getTextToSpeechLimit()
            binding!!.tvQuotaTextToSpeech.text = "本月剩余 " + formatQuota(limit, limit)
        }
    }

    /**
     * Builds a fresh untitled dialog on each call, with the caller's message placed above a fixed
     * list of membership perks.
     */
    fun showQuotaWarningDialog(message: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { c_2.z(0, it) }

        val dialogBinding = DialogQuotaWarningBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)

        val displayMetrics = requireContext().resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // The dialog width is 85% of the screen width, so a 1080 px wide screen gives 918 px.
        val dialogWidth = (screenWidth * 0.85).toInt()
        dialog.window?.setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

        dialogBinding.ivIcon.setImageResource(R.drawable.ic_warning)
        dialogBinding.ivIcon.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.warning_orange)
        )

        dialogBinding.tvTitle.text = "升级会员，解锁完整功能 🎵"

        val membershipContent = message + "\n\n会员特权：\n✅ 无限制使用录音转文字\n✅ 语音笔记功能\n✅ 文档分析功能\n✅ 更多专属功能"
        dialogBinding.tvContent.text = membershipContent

        // Two of the layout's four buttons are hidden, leaving only close and the relabelled
        // upgrade button.
        dialogBinding.btnContinue.visibility = View.GONE
        dialogBinding.btnDontShowAgain.visibility = View.GONE

        dialogBinding.btnAddQuota.text = "立即升级会员"
        dialogBinding.btnClose.setOnClickListener { dialog.dismiss() }
        // Opens the membership screen and dismisses the dialog
        dialogBinding.btnAddQuota.setOnClickListener(com.google.android.material.snackbar.a_2(this, dialog, 22))

        dialog.show()
    }

}

/**
 * Produces the remaining/total text with the 字 unit appended, for example formatQuota(120, 500)
 * gives 120/500字.
 */
fun formatQuota(remaining: Int, total: Int): String {
    return "$remaining/${total}字"
}
