package com.solvenia.vv.ui.voice

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.lifecycle.lifecycleScope
import app.config.ConfigManager
import app.recording.PrefetchAzureSpeechTask
import app.recording.TabSetupRunnable
import com.solvenia.vv.service.AzureSpeechService
import kotlinx.coroutines.launch
import com.google.android.material.tabs.TabLayoutMediator
import com.solvenia.vv.databinding.ActivityVoiceRecordBinding

/**
 * 录音首页：录音（VoiceNoteFragment）与文字转语音（TextToSpeechFragment）两个标签。
 * Extras: `selected_tab` (0 recording, 1 text to speech; else the last tab saved in
 * voice_record_prefs), `selected_scenario`.
 */
class VoiceRecordActivity : AppCompatActivity() {

    lateinit var binding: ActivityVoiceRecordBinding
    var voiceNoteFragment: VoiceNoteFragment? = null
    var textToSpeechFragment: TextToSpeechFragment? = null
    var speechService: AzureSpeechService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVoiceRecordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val scenario = intent.getStringExtra("selected_scenario")
        // The recording tab opened with no scenario goes through the scenario selector, until it is told not to show again
        val lastTab = getSharedPreferences("voice_record_prefs", Context.MODE_PRIVATE).getInt("last_selected_tab", 0)
        val tab = intent.getIntExtra("selected_tab", lastTab)
        if (scenario == null && tab == 0 && !getSharedPreferences("scenario_selector_prefs", Context.MODE_PRIVATE).getBoolean("dont_show_again", false)) {
            startActivity(android.content.Intent(this, ScenarioSelectorActivity::class.java))
            finish()
            return
        }
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2
            override fun createFragment(position: Int): Fragment = if (position == 0) {
                VoiceNoteFragment().also { f ->
                    scenario?.let { f.selectedScenario = it }
                    voiceNoteFragment = f
                }
            } else TextToSpeechFragment().also { textToSpeechFragment = it }
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = if (position == 0) "录音转文字" else "文字转语音"
        }.attach()
        binding.tabLayout.post(TabSetupRunnable(1, this))
        binding.tabLayout.post(TabSetupRunnable(2, this))

        // The recogniser is made ready while the user picks a scenario
        speechService = AzureSpeechService.instance ?: AzureSpeechService(ConfigManager.getInstance(this)).also { AzureSpeechService.instance = it }
        lifecycleScope.launch { PrefetchAzureSpeechTask(this@VoiceRecordActivity).execute() }

        if (tab in 0 until binding.tabLayout.tabCount) binding.viewPager.setCurrentItem(tab, false)
    }

    override fun onResume() {
        super.onResume()
        binding.tabLayout.post(TabSetupRunnable(0, this))
    }
}
