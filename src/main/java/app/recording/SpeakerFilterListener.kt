/*
 * Handles a speaker dropdown choice by storing the search text and speaker filter on the fragment,
 * clearing the list and reloading the transcription from index zero.
 */
package app.recording

import android.view.View
import android.widget.AdapterView
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

/**
 * 发言人下拉框选择监听：选择不同发言人后以当前搜索文本与筛选条件重新拉取转写。
 */
class SpeakerFilterListener(private val fragment: RecordingTranscriptionFragment) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selected = parent?.getItemAtPosition(position)?.toString().orEmpty()
        // A blank entry or the placeholder "发言人筛选" means no speaker filter, so null is passed.
        val speakerName = if (selected.isBlank() || selected == "发言人筛选") null else selected
        val searchText = fragment.binding!!.etSearch.text?.toString()?.takeIf { it.isNotBlank() }
        fragment.searchKeyword = searchText
        fragment.selectedTitle = speakerName
        fragment.speakerIndex = 0
        fragment.adapter?.setItems(emptyList())
        // Without a note id, the filter state is still stored and the list stays cleared, but
        // nothing reloads.
        val currentNoteId = fragment.noteId ?: return
        fragment.viewModel.updateTranscription(currentNoteId, speakerName, searchText, fragment.localCount)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // 未选择任何发言人时保持当前筛选
    }
}
