package app.knowledge.folder

import android.view.View
import app.viewmodel.tasks.ContentFilter
import com.bumptech.glide.g_2
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

class AllNotesListCallback(private val fragment: KnowledgeBaseFragment) :
    (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        // The cast lets a null list through, but the !! below throws on null, so a non-null list
        // is required.
        val items = p1 as List<NoteListItemDTO>?
        // 待办分类下隐藏笔记列表
        if (fragment.categoryFilter == ContentFilter.TODO) {
            fragment.binding!!.rvAllNotes.visibility = View.GONE
        }
        val notes = items!!.map { g_2.q(it) }
        // 使用 ScrollToTopRunnable 确保数据提交完成后再滚动
        fragment.allNotesAdapter.submitList(notes, ScrollToTopRunnable(fragment, 1))
        val hasNotes = notes.isNotEmpty()
        if (fragment.categoryFilter != ContentFilter.TODO) {
            // Ensure todoV2 is hidden when switching to notes
            fragment.binding!!.rvTodoGroups.visibility = View.GONE
            fragment.binding!!.rvAllNotes.visibility = if (hasNotes) View.VISIBLE else View.GONE
            // While a refresh runs the empty view stays hidden, e.g. hasNotes false with
            // isRefreshingLive true gives GONE.
            fragment.binding!!.emptyState.visibility = if (hasNotes || fragment.viewModel.isRefreshingLive.value == true) View.GONE else View.VISIBLE
            fragment.binding!!.allNotesHeader.visibility = if (hasNotes) View.VISIBLE else View.GONE
            fragment.updateEmptyHint()
        }
        KnowledgeBaseFragment.updateEmptyState(fragment)
    }
}
