/*
 * Shows the recording screen: monthly quota for live recording and for voice files, the recording
 * limits, and six scenario buttons. The selected scenario is kept in selectedScenario and passed
 * both to the audio-file pick intent and to RecordingFileProgressActivity when a file comes back.
 * onViewCreated builds recorder and uploader, registers the result launchers and wires every
 * button. onResume then refreshes the quota through recorder. Views are reached through binding,
 * which exists only between onCreateView and onDestroyView.
 */
package com.solvenia.vv.ui.voice

import android.content.Context
import app.voice.AudioFileUtils
import app.voice.AuthTokenStore
import com.solvenia.vv.service.EventReportService
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import app.config.ConfigManager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.databinding.FragmentVoiceNoteBinding

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 录音页面 Fragment
 */
class VoiceNoteFragment : Fragment(), KoinComponent {

    /**
     * Backing field for binding. It is set in onCreateView and cleared in onDestroyView, so the
     * getter below throws a NullPointerException if it is read outside that window, including from
     * a coroutine that outlives the view.
     */
    private var _binding: FragmentVoiceNoteBinding? = null
    private val binding get() = _binding!!
    
    /**
     * Stays null until onViewCreated runs. onResume and loadVoiceQuota check it for null, but
     * quotaManager forces it with !! and throws if it is read earlier.
     */
    internal var recorder: QuotaManager? = null
    private lateinit var uploader: ConfigManager
    /**
     * Exposes the lateinit uploader. Reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    internal val configManager get() = uploader
    internal val quotaManager get() = recorder!!
    
    // API 服务
    internal val limitsService: AuthTokenStore by inject()
    private val apiService: QuickNoteApiService by inject()
    internal val noteRepository: EventReportService by inject()
    
    // 用户配额信息
    internal var quotaInfo: QuotaInfo? = null
    /**
     * The default has to match one of the strings in selectScenario's when, or no button is
     * highlighted on first display.
     */
    internal var selectedScenario: String = "通用录音"
    
    // 音频文件选择器
    private lateinit var audioPickerLauncher: ActivityResultLauncher<Intent>
    
    // 权限请求
    internal lateinit var permissionLauncher: ActivityResultLauncher<String>

    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        _binding = FragmentVoiceNoteBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    /** Both record paths make the recording tab the one the recording screen opens on next time (the text-to-speech tab's actions make it 1). */
    private fun resetLastTab() =
        requireContext().getSharedPreferences("voice_record_prefs", Context.MODE_PRIVATE).edit().putInt("last_selected_tab", 0).apply()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化录音组件
        recorder = QuotaManager(requireContext())
        uploader = ConfigManager(requireContext(), apiService)
        
        // 初始化权限请求
        if (!::audioPickerLauncher.isInitialized) {
        // The guard is false once audioPickerLauncher is set, so when the view is recreated these
        // launchers are not registered again and the ones from the first pass are kept. A granted
        // permission does nothing here; only a denial produces feedback, as a toast.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (!isGranted) {
                // 权限被拒绝
                android.widget.Toast.makeText(
                    requireContext(),
                    "录音权限被拒绝，无法开始录音",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
        
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (!isGranted) {
                // 权限被拒绝
                android.widget.Toast.makeText(
                    requireContext(),
                    "录音权限被拒绝，无法开始录音",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
        
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (!isGranted) {
                // 权限被拒绝
                android.widget.Toast.makeText(
                    requireContext(),
                    "录音权限被拒绝，无法开始录音",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
        
        // 音频文件选择器
        audioPickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // If the picker returns no intent or no URI, nothing is launched.
                val uri = result.data?.data
                if (uri != null) {
                    // The scenario sent is the one selected when the result arrives, which may
                    // differ from the one baked into the pick intent if it changed in between.
                    startActivity(Intent(requireContext(), RecordingFileProgressActivity::class.java)
                        .putExtra("file_uri", uri.toString()).putExtra("transcription_scenario", selectedScenario))
                }
            }
        }
        
        }
        
        // 初始化场景选择按钮
        selectScenario(selectedScenario)
        
        // 读取限制配置并更新 UI
        val configManager = LimitsConfigManager.getInstance(requireContext())
        // getConfig may return null, so the next line falls back to 7200 seconds.
        val config = configManager.getConfig()
        
        // 获取最大录音时长限制（分钟），未配置时默认 7200 秒
        val maxRecordingMinutes = ((config?.maxRecordingDurationSeconds ?: 7200L) / 60)
        // Integer division truncates: the default 7200 s gives 120 minutes, and 5999 s would show
        // 99.
        binding.tvRecordingDurationLimit.text = "最大录音时长：${maxRecordingMinutes}分钟"
        
        val durationMinutes = (configManager.getMaxRecordingDurationSeconds() / 60)
        // Whole megabytes, truncated: 52428800 bytes shows 50MB, and anything under 1048576 bytes
        // shows 0MB.
        val fileSizeMB = (configManager.getMaxRecordingFileSizeBytes() / (1024 * 1024))
        binding.tvRecordingFileLimits.text = "最大时长：${durationMinutes}分钟，文件最大：${fileSizeMB}MB"
        
        // 设置卡片点击事件
        binding.fabRecord.setOnClickListener {
            // This uses the fragment's lifecycleScope, not the view's, so the check is cancelled
            // only when the fragment itself is destroyed.
            resetLastTab()
            // Preload, quota check, then the live screen with the scenario
            lifecycleScope.launch { app.recording.RecordingStartChecker(this@VoiceNoteFragment).check() }
        }
        
        binding.btnUploadAudio.setOnClickListener {
            resetLastTab()
            launchAudioPicker()
        }
        
        // 场景选择按钮
        binding.btnScenarioLecture.setOnClickListener { selectScenario("讲座") }
        binding.btnScenarioClass.setOnClickListener { selectScenario("课堂笔记") }
        binding.btnScenarioInterview.setOnClickListener { selectScenario("访谈记录") }
        binding.btnScenarioMeeting.setOnClickListener { selectScenario("会议记录") }
        binding.btnScenarioGeneral.setOnClickListener { selectScenario("通用录音") }
        binding.btnScenarioMemo.setOnClickListener { selectScenario("个人备忘") }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        _binding = null
    }
    
    override fun onResume() {
        super.onResume()
        // 每次 Fragment 可见时刷新配额
        if (recorder != null) {
            // The view lifecycle scope cancels the load if the view is destroyed first, so
            // updateQuotaDisplay never touches a null binding.
            viewLifecycleOwner.lifecycleScope.launch {
                loadVoiceQuota()
            }
        }
    }

    suspend fun loadVoiceQuota() {
        // When getQuotaInfo yields null, the previous display and quotaInfo are left unchanged.
        recorder?.getQuotaInfo()?.let { updateQuotaDisplay(it) }
    }
    
    /**
     * 显示录音与语音文件的本月剩余配额
     */
    internal fun updateQuotaDisplay(quotaInfo: QuotaInfo) {
        // Keeps the latest quota on the fragment so other code in the package can read it after
        // the display is updated.
        this.quotaInfo = quotaInfo
        val recordingText = formatQuota(quotaInfo.voiceQuota.remaining, quotaInfo.voiceQuota.total)
        binding.tvQuotaRecording.text = "本月剩余 $recordingText"
        
        val voiceFileQuota = quotaInfo.voiceFileQuota
        if (voiceFileQuota != null) {
            val voiceFileText = formatQuota(voiceFileQuota.remaining, voiceFileQuota.total)
            binding.tvQuotaVoiceFile.text = "本月剩余 $voiceFileText"
        } else {
            // When there is no voice-file quota, the line shows "0分钟 / 0分钟" rather than being left
            // blank.
            binding.tvQuotaVoiceFile.text = "本月剩余 ${formatQuota(0L, 0L)}"
        }
    }
    
    /**
     * Both inputs are seconds. Each value is truncated to minutes, then shown as hours, or as
     * hours plus minutes, once it reaches 60 minutes. Example: remaining 5430 gives 90 minutes,
     * shown as 1小时30分钟; total 36000 gives 600 minutes, shown as 10小时. The result is "1小时30分钟 /
     * 10小时". Any value under 60 seconds shows as 0分钟.
     */
    private fun formatQuota(remaining: Long, total: Long): String {
        // 转换为分钟显示
        val remainingMinutes = remaining / 60
        val totalMinutes = total / 60
        
        val remainingText = if (remainingMinutes < 60) {
            "${remainingMinutes}分钟"
        } else {
            val hours = remainingMinutes / 60
            val minutes = remainingMinutes % 60
            if (minutes == 0L) {
                "${hours}小时"
            } else {
                "${hours}小时${minutes}分钟"
            }
        }
        
        val totalText = if (totalMinutes < 60) {
            "${totalMinutes}分钟"
        } else {
            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60
            if (minutes == 0L) {
                "${hours}小时"
            } else {
                "${hours}小时${minutes}分钟"
            }
        }
        
        return "$remainingText / $totalText"
    }
    
    /**
     * 启动音频文件选择器
     */
    internal fun launchAudioPicker() {
        // Requires onViewCreated to have run, since audioPickerLauncher is lateinit and is
        // assigned there.
        val intent = AudioFileUtils.createDefaultPickIntent(requireContext(), true, selectedScenario)
        audioPickerLauncher.launch(intent)
    }
    
    /** Buying more quota: the membership screen, as VoiceNoteActions mode 0 opens it. */
    internal fun openRechargePage() = app.recording.VoiceNoteActions(this, 0)()

    /**
     * 选择场景
     */
    private fun selectScenario(scenario: String) {
        // The string is stored even if it matches no button, so it still reaches the pick intent
        // and the progress activity.
        selectedScenario = scenario
        
        // 更新按钮状态
        val scenarioButtons = listOf(
            binding.btnScenarioLecture,
            binding.btnScenarioClass,
            binding.btnScenarioInterview,
            binding.btnScenarioMeeting,
            binding.btnScenarioGeneral,
            binding.btnScenarioMemo
        )
        
        // Clearing every button first leaves exactly one selected for a known scenario, and none
        // for an unknown string.
        scenarioButtons.forEach { it.isSelected = false }
        
        // 设置选中状态
        when (scenario) {
            "讲座" -> binding.btnScenarioLecture.isSelected = true
            "课堂笔记" -> binding.btnScenarioClass.isSelected = true
            "访谈记录" -> binding.btnScenarioInterview.isSelected = true
            "会议记录" -> binding.btnScenarioMeeting.isSelected = true
            "通用录音" -> binding.btnScenarioGeneral.isSelected = true
            "个人备忘" -> binding.btnScenarioMemo.isSelected = true
        }
    }
    
    companion object {
        const val REQUEST_NONE = 0
    }
}
