package com.solvenia.vv.ui.feedback

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.addTextChangedListener
import app.voice.AuthTokenStore
import com.solvenia.vv.databinding.ActivityFeedbackBinding
import org.koin.android.ext.android.inject

class FeedbackActivity : AppCompatActivity() {

    private val authTokenStore: AuthTokenStore by inject()

    private lateinit var binding: ActivityFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // The count is the raw length, so spaces alone enable submit. The click handler trims and
        // ignores such input.
        binding.etFeedback.addTextChangedListener(onTextChanged = { text, _, _, _ ->
            val length = text?.length ?: 0
            binding.tvCharCount.text = length.toString()
            binding.btnSubmit.isEnabled = length > 0
        })

        // Starts disabled because the listener fires only on a change, and an untouched empty
        // field never triggers it.
        binding.btnSubmit.isEnabled = false

        binding.btnSubmit.setOnClickListener {
            val content = binding.etFeedback.text?.toString()?.trim().orEmpty()
            if (content.isEmpty()) {
                return@setOnClickListener
            }
            // Stays disabled after a non-empty submit until the text changes again.
            binding.btnSubmit.isEnabled = false
        }
    }
}
