/*
 * Shows a feedback form. The toolbar's Up arrow closes the screen, and a character counter and the
 * submit button's enabled state follow the text field. Submit clicks go to a
 * FeedbackButtonListener built with this activity and 0.
 */
package com.solvenia.vv.ui.feedback

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.addTextChangedListener
import app.feedback.callbacks.FeedbackButtonListener
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityFeedbackBinding
import org.koin.android.ext.android.inject

class FeedbackActivity : AppCompatActivity() {

    private val authTokenStore: AuthTokenStore by inject()

    /**
     * Unlike authTokenStore, this holds the Lazy itself rather than delegating to it, so callers
     * must read lazyValue.value to get the service.
     */
    val lazyValue = inject<QuickNoteApiService>()

    lateinit var binding: ActivityFeedbackBinding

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
        // refuses such input with a toast.
        binding.etFeedback.addTextChangedListener(onTextChanged = { text, _, _, _ ->
            val length = text?.length ?: 0
            binding.tvCharCount.text = length.toString()
            binding.btnSubmit.isEnabled = length > 0
        })

        // The text watcher only reacts to edits, so this keeps submit disabled until the first
        // change makes the text non-empty.
        binding.btnSubmit.isEnabled = false

        binding.btnSubmit.setOnClickListener(FeedbackButtonListener(this, 0))
    }
}
