/*
 * Lets the user pick a recording scenario before recording starts. onCreate gives each of eight
 * views a ScenarioClickListener with its own index: 0–5 for the six scenario cards, 6 for skip and
 * 7 for don't-show-again. startRecording opens VoiceRecordActivity with the chosen scenario string
 * under "selected_scenario", then finishes this screen. onDestroy detaches all eight listeners and
 * clears any animation on the root, logging failures instead of throwing them.
 */
package com.solvenia.vv.ui.voice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.recording.ScenarioClickListener
import com.solvenia.vv.databinding.ActivityScenarioSelectorBinding

/**
 * 录音场景选择器页面
 *
 * 显示所有录音场景，用户可以选择后开始录音，或点击跳过按钮跳过选择。
 */
class ScenarioSelectorActivity : AppCompatActivity() {
    companion object {
        internal const val DEFAULT_SCENARIO = 0
    }

    /**
     * Assigned in onCreate before any listener is attached.
     */
    private lateinit var binding: ActivityScenarioSelectorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScenarioSelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.cardMeeting.setOnClickListener(ScenarioClickListener(this, 0))
        binding.cardClass.setOnClickListener(ScenarioClickListener(this, 1))
        binding.cardInterview.setOnClickListener(ScenarioClickListener(this, 2))
        binding.cardPersonal.setOnClickListener(ScenarioClickListener(this, 3))
        binding.cardLecture.setOnClickListener(ScenarioClickListener(this, 4))
        binding.cardGeneral.setOnClickListener(ScenarioClickListener(this, 5))
        binding.tvSkip.setOnClickListener(ScenarioClickListener(this, 6))
        binding.tvDontShowAgain.setOnClickListener(ScenarioClickListener(this, 7))
    }

    internal fun startRecording(scenario: String) {
        val intent = Intent(this, VoiceRecordActivity::class.java)
        intent.putExtra("selected_scenario", scenario)
        startActivity(intent)
        // Finishing after startActivity takes the selector off the back stack, so pressing back in
        // VoiceRecordActivity does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If onCreate failed before binding was assigned, reading it throws
        // UninitializedPropertyAccessException, which this catch logs instead of crashing during
        // destruction.
        try {
            binding.cardMeeting.setOnClickListener(null)
            binding.cardClass.setOnClickListener(null)
            binding.cardInterview.setOnClickListener(null)
            binding.cardPersonal.setOnClickListener(null)
            binding.cardLecture.setOnClickListener(null)
            binding.cardGeneral.setOnClickListener(null)
            binding.tvSkip.setOnClickListener(null)
            binding.tvDontShowAgain.setOnClickListener(null)
            binding.root.clearAnimation()
        } catch (e: Exception) {
            Log.e("ScenarioSelectorActivity", "清理资源失败", e)
        }
    }
}
