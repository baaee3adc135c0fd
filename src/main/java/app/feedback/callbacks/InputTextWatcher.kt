/*
 * Watches text fields on several screens, with type choosing both the screen and the callback.
 * Types 0 and 1 react in onTextChanged and types 2 and up react in afterTextChanged, so each
 * watcher acts once per edit. Each branch casts target to its screen's class, so pairing a type
 * with the wrong target throws ClassCastException. Type 0 updates a 500-character counter and the
 * submit button, type 1 drives knowledge-base search, and the rest update counters or report
 * edits.
 */
package app.feedback.callbacks

import android.text.Editable
import android.text.TextWatcher
import com.solvenia.vv.ui.feedback.FeedbackActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.report.ReportActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import app.viewmodel.tasks.ContentFilter

class InputTextWatcher(private val target: Any, private val type: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // 不需要处理
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (type) {
            0 -> {
                val currentLength = s?.length ?: 0
                val activity = target as FeedbackActivity
                activity.binding.tvCharCount.text = "$currentLength/500"

                // 根据内容长度启用/禁用提交按钮
                val isValid = currentLength > 0 && currentLength <= 500
                activity.binding.btnSubmit.isEnabled = isValid
            }
            1 -> {
                val query = s?.toString().orEmpty()
                val fragment = target as KnowledgeBaseFragment
                // A logged-out user gets no server search. Results are cleared and the typed text
                // is only remembered for the visibility update.
                if (!fragment.getUserSession().isLoggedIn()) {
                    fragment.viewModel.clearAll()
                    fragment.placeholderText = query
                    fragment.updateSearchResultsVisibility()
                } else {
                    fragment.shouldReload = true
                    fragment.viewModel.keyword = query.trim()
                    fragment.viewModel.refreshNotes(true)
                    // 搜索框被清空且对应列表为空时，重新刷新数据
                    if (query.isBlank() && fragment.placeholderText.isNotBlank()) {
                        val isTodo = fragment.viewModel.typeFilter == ContentFilter.TODO
                        val todoGroupsEmpty = fragment.viewModel.todoGroupsLive.value.isNullOrEmpty()
                        val notesEmpty = fragment.viewModel.notesLive.value.isNullOrEmpty()
                        if ((isTodo && todoGroupsEmpty) || (!isTodo && notesEmpty)) {
                            fragment.viewModel.refreshNotes(true)
                        }
                    }
                    // Storing the query after the check above gives the next edit the previous
                    // value to compare against.
                    fragment.placeholderText = query
                    fragment.updateSearchResultsVisibility()
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (type) {
            // These types were already handled in onTextChanged, so nothing is done here.
            0, 1 -> {}
            2 -> {
                val currentLength = s?.length ?: 0
                val activity = target as ReportActivity
                activity.binding.tvCharCount.text = "$currentLength/200"
            }
            3 -> {
                val activity = target as TextToSpeechInputActivity
                activity.updateCharCount()
            }
            else -> {
                val activity = target as TranscriptionResultEditActivity
                // Every type other than 0 to 3 falls here, so an unexpected type is treated as a
                // transcription edit screen.
                TranscriptionResultEditActivity.onTextEdited(activity)
            }
        }
    }
}
