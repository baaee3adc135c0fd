/*
 * Shows the title of a Note passed in the "note" intent extra and wires up the back button.
 * onDestroy detaches that listener and clears the root's animation.
 */
package com.solvenia.vv.ui

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.b
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.databinding.ActivityNoteDetailBinding

class NoteDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNoteDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNoteDetailBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        binding.btnBack.setOnClickListener(b(this, 2))
        // Without the extra, the title view keeps whatever text the layout gives it.
        val note = intent.getParcelableExtra<Note>("note")
        if (note != null) {
            binding.tvTitle.setText(note.title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Failures during cleanup are logged rather than rethrown, so onDestroy still completes.
        try {
            binding.btnBack.setOnClickListener(null)
            binding.rootLayout.clearAnimation()
        } catch (e: Exception) {
            Log.e("NoteDetailActivity", "\u6e05\u7406\u8d44\u6e90\u5931\u8d25", e)
        }
    }
}
