/*
 * Handles clicks on the transcription screen by action code. Code 0 applies the search and speaker
 * filters, code 1 asks the view model to refresh, and any other code retries with the view model's
 * stored values. The filter and retry paths reload through updateTranscription and skip it when
 * their note id is null.
 */
package app.recording

import android.view.View
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

// 转写页的点击事件，按 action 区分：0 应用筛选，1 加载更多，其他为重试
class TranscriptionClickListener(
    private val fragment: RecordingTranscriptionFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // 应用筛选条件，重置状态并重新加载数据
                val keyword = fragment.binding!!.etSearch.text?.toString()?.takeIf { it.isNotBlank() }
                // A blank entry and the spinner's placeholder "发言人筛选" both map to null, which
                // means no speaker filter.
                val speaker = fragment.binding!!.spSpeaker.selectedItem?.toString()?.takeIf { it.isNotBlank() && it != "发言人筛选" }

                fragment.searchKeyword = keyword
                fragment.selectedTitle = speaker
                fragment.speakerIndex = 0

                // 清空列表并按新条件重新加载
                fragment.adapter?.setItems(emptyList())
                fragment.noteId?.let { noteId ->
                    fragment.viewModel.updateTranscription(noteId, speaker, keyword, fragment.localCount)
                }
            }

            1 -> {
                fragment.viewModel.refresh()
            }

            else -> {
                // 清除错误状态后按上次的条件重新加载
                val viewModel = fragment.viewModel
                viewModel.pendingNoteId?.let { noteId ->
                    viewModel._hasMore.value = false
                    viewModel._error.value = ""
                    viewModel.updateTranscription(noteId, viewModel.transcriptTitle, viewModel.draftTitle, viewModel.sessionDuration)
                }
            }
        }
    }
}
