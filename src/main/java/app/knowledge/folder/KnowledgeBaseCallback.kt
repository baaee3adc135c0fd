/*
 * Routes the knowledge base screen's observer and click events to fragment and view-model updates,
 * with the constructor's kind choosing the handler. The untyped invoke casts its argument to the
 * type that kind expects and forwards to a typed overload, which switches on kind again, so each
 * kind must land in matching branches in both places. Folder selection, list submissions, tab
 * labels, refresh state and action results all write shared fragment fields such as searchQuery
 * and shouldReload. ScrollToTopRunnable later reads shouldReload to decide whether to scroll.
 */
package app.knowledge.folder

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import app.viewmodel.tasks.ActionResult
import app.viewmodel.tasks.ContentFilter
import app.viewmodel.tasks.DeletedState
import app.viewmodel.tasks.ErrorState
import app.viewmodel.tasks.FolderUpdated
import app.voice.DialogHelper
import com.bumptech.glide.g_2
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.launch

// kind 决定该回调处理哪一种事件
class KnowledgeBaseCallback(
    private val fragment: KnowledgeBaseFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> onNoteAction(p1 as Note)
            1 -> onNoteAction(p1 as Note)
            2 -> onNoteAction(p1 as Note)
            3 -> invoke(p1 as String?)
            4 -> onTodoAction(p1 as TodoEntity)
            5 -> onTodoAction(p1 as TodoEntity)
            6 -> onTodoAction(p1 as TodoEntity)
            7 -> {
                val folder = p1 as Folder
                fragment.analyticsReporter.enqueueEvent(
                    "点击知识库-文件夹",
                    "KnowledgeBaseFragment",
                    mapOf("folderId" to folder.id),
                    fragment.getUserSession().getUserId()
                )
                // Clicking the folder that is already selected clears the filter: with searchQuery
                // "12" and folder id "12" the query becomes null; any other click selects the
                // clicked id.
                fragment.searchQuery = if (fragment.searchQuery == folder.id) null else folder.id
                fragment.folderAdapter.selectedFolderId = fragment.searchQuery
                fragment.folderAdapter.notifyDataSetChanged()
                // A null or non-numeric query gives a null folderId, which the view model receives
                // as no folder filter.
                val folderId = fragment.searchQuery?.toLongOrNull()
                // Set before filtering, so the next list submission scrolls its list back to the
                // top.
                fragment.shouldReload = true
                with(fragment.viewModel) {
                    this.folderId = folderId
                    if (typeFilter != ContentFilter.TODO) {
                        val filtered = filterNotes(typeFilter, true)
                        visibleNotes.clear()
                        visibleNotes.addAll(filtered)
                        _notes.value = filtered
                        updateQueryKey()
                    }
                    applyFilters()
                }
                fragment.updateSearchResultsVisibility()
            }
            8 -> onNoteAction(p1 as Note)
            9 -> onNoteAction(p1 as Note)
            10 -> onNoteAction(p1 as Note)
            11 -> onNoteAction(p1 as Note)
            12 -> onNoteAction(p1 as Note)
            13 -> invoke(p1 as List<*>?)
            14 -> invoke(p1 as List<*>?)
            15 -> invoke(p1 as List<*>?)
            16 -> {
                // getString and requireContext need an attached fragment, so the whole label
                // update is skipped when it is detached.
                if (fragment.isAdded) {
                    val text = fragment.getString(R.string.todo_with_count, p1 as Int)
                    if (fragment.categoryFilter == ContentFilter.TODO) {
                        fragment.binding!!.tabCategoryTodo.text = text
                    } else {
                        val spannable = SpannableString(text)
                        val colorStart = text.indexOf('(')
                        if (colorStart >= 0) {
                            val color =
                                ContextCompat.getColor(
                                    fragment.requireContext(),
                                    R.color.tag_todo_text
                                )
                            spannable.setSpan(
                                ForegroundColorSpan(color),
                                colorStart,
                                text.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        fragment.binding!!.tabCategoryTodo.text = spannable
                    }
                    fragment.updateCategoryTabs()
                }
            }
            17 -> onRefreshingChanged(p1 as Boolean?)
            18 -> onRefreshingChanged(p1 as Boolean?)
            19 -> invoke(p1 as String?)
            20 -> {
                (p1 as ActionResult?)?.let { result ->
                    when (result) {
                        is DeletedState -> {
                            fragment.showToast("笔记已删除")
                            g_2.j(fragment.requireContext())
                            g_2.k(fragment.requireContext())
                        }
                        is FolderUpdated -> {
                            fragment.showToast(fragment.getString(R.string.folder_assign_success))
                        }
                        is ErrorState -> {
                            fragment.showToast(result.message)
                        }
                        else -> {}
                    }
                    // The let above ignores null, so clearing pendingAction marks this result as
                    // handled.
                    fragment.viewModel.pendingAction.value = null
                }
            }
            else -> KnowledgeBaseFragment.setDetailLoadingOverlay(fragment, p1 as Boolean)
        }
    }

    /**
     * Kind 3 searches rawNotes before visibleNotes, so a note found in both comes from rawNotes.
     * Kind 19 and any other kind show the string as a toast unless it is null or blank.
     */
    fun invoke(id: String?) {
        when (kind) {
            3 -> {
                val viewModel = fragment.viewModel
                val note = viewModel.rawNotes.firstOrNull { it.id == id }
                    ?: viewModel.visibleNotes.firstOrNull { it.id == id }

                if (note != null) {
                    fragment.trackNoteClick(g_2.q(note))
                } else {
                    fragment.showToast("未找到笔记，请刷新列表")
                }
            }
            else -> {
                if (id != null && !id.isBlank()) {
                    fragment.showToast(id)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun invoke(list: List<*>?) {
        when (kind) {
            13 -> {
                fragment.folderAdapter.submitList(list as List<Folder>?)
                // 选中的文件夹不在新列表中时清除选中
                val hasSelectedFolder =
                    list != null && list.any { (it as Folder).id == fragment.searchQuery }
                if (!hasSelectedFolder) {
                    fragment.searchQuery = null
                }
                fragment.folderAdapter.selectedFolderId = fragment.searchQuery
                fragment.folderAdapter.notifyDataSetChanged()
                // A null or empty folder list hides the whole section. rvFolders and the hint are
                // set only on the non-empty path. The scroll is posted to the view's queue instead
                // of running at once.
                fragment.binding!!.layoutFolders.visibility =
                    if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!list.isNullOrEmpty()) {
                    fragment.binding!!.rvFolders.visibility = View.VISIBLE
                    fragment.binding!!.folderEmptyHint.visibility = View.GONE
                    fragment.binding!!.rvFolders.post(ScrollToTopRunnable(fragment, 0))
                }
            }
            14 -> {
                val notes = list!!.map { g_2.q(it as NoteListItemDTO) }
                fragment.pinnedNotesAdapter.submitList(notes)
                fragment.updateSearchResultsVisibility()
            }
            else -> {
                if (fragment.categoryFilter != ContentFilter.TODO) {
                    fragment.binding!!.rvTodoGroups.visibility = View.GONE
                } else {
                    (fragment.todoGroupAdapter as ListAdapter<Any?, *>).submitList(list as List<Any?>?)
                    fragment.binding!!.rvTodoGroups.post(ScrollToTopRunnable(fragment, 3))
                    val hasTodos = list!!.isNotEmpty()
                    if (fragment.categoryFilter == ContentFilter.TODO) {
                        fragment.binding!!.rvAllNotes.visibility = View.GONE
                        fragment.binding!!.rvTodoGroups.visibility = if (hasTodos) View.VISIBLE else View.GONE
                        fragment.binding!!.emptyState.visibility =
                            if (hasTodos || fragment.viewModel.isRefreshingLive.value == true) View.GONE else View.VISIBLE
                        fragment.binding!!.allNotesHeader.visibility = View.GONE
                        fragment.updateEmptyHint()
                    }
                    KnowledgeBaseFragment.updateEmptyState(fragment)
                }
            }
        }
    }

    fun onTodoAction(todo: TodoEntity) {
        when (kind) {
            4 -> {
                KnowledgeBaseFragment.addTodoToCalendar(fragment, todo)
            }
            5 -> {
                // The dialog's save hands the new content and due time to TodoEditCallback's edit branch.
                DialogHelper.showTodoEditDialog(fragment.requireContext(), todo.content, todo.dueDate, TodoEditCallback(fragment, todo, 1))
            }
            else -> {
                // The delete runs in the fragment's lifecycleScope, so it is cancelled if the
                // fragment is destroyed first.
                DialogHelper.showDeleteConfirmDialog(
                    context = fragment.requireContext(),
                    onConfirm = { fragment.lifecycleScope.launch { TodoDeleteAction(todo, fragment)() } }
                )
            }
        }
    }

    /**
     * Kinds 0 and 9 ask to delete and 1 and 10 open the note by its type. 2 and 11 launch work on
     * the view lifecycle scope. 12, 8 and any other kind record a note click.
     */
    fun onNoteAction(note: Note) {
        when (kind) {
            0 -> KnowledgeBaseFragment.showDeleteNoteDialog(fragment, note)
            1 -> KnowledgeBaseFragment.openNoteByType(fragment, note)
            2 -> {
                // This coroutine is tied to the fragment's view and is cancelled when the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // data.repository.TranscriptionStore (and TranscriptionState, viewModel.reRenderNote) stand in no file:
                        // com.solvenia.vv.data.repository.TranscriptionStore.get(note.id)
                        //     .collect { state ->
                        //         if (state == com.solvenia.vv.data.repository.TranscriptionState.SUCCESS) {
                        //             fragment.viewModel.reRenderNote(
                        //                 note.id,
                        //                 fragment.requireContext()
                        //             )
                        //         }
                        //     }
                    } catch (e: Exception) {
                        android.util.Log.e("KnowledgeBaseFragment", "监听转写状态时发生错误: ${e.message}")
                    }
                }
            }
            9 -> KnowledgeBaseFragment.showDeleteNoteDialog(fragment, note)
            10 -> KnowledgeBaseFragment.openNoteByType(fragment, note)
            11 -> {
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // data.repository.TranscriptionStore (and TranscriptionState, viewModel.reRenderNote) stand in no file:
                        // com.solvenia.vv.data.repository.TranscriptionStore.get(note.id)
                        //     .collect { state ->
                        //         if (state == com.solvenia.vv.data.repository.TranscriptionState.SUCCESS) {
                        //             fragment.viewModel.reRenderNote(
                        //                 note.id,
                        //                 fragment.requireContext()
                        //             )
                        //         }
                        //     }
                    } catch (e: Exception) {
                        android.util.Log.e("KnowledgeBaseFragment", "监听转写状态时发生错误: ${e.message}")
                    }
                }
            }
            12 -> fragment.trackNoteClick(note)
            else -> {
                fragment.trackNoteClick(note)
            }
        }
    }

    /**
     * Kind 17 mirrors the refresh flag into swipeRefresh. Kind 18 and others only recompute the
     * empty state.
     */
    fun onRefreshingChanged(refreshing: Boolean?) {
        when (kind) {
            17 -> {
                // Kind 17 throws on a null flag.
                val isRefreshing = refreshing!!
                // The indicator is set to true only when it is not already spinning, and it is
                // always cleared once refreshing ends.
                if (!fragment.binding!!.swipeRefresh.isRefreshing || !isRefreshing) {
                    fragment.binding!!.swipeRefresh.isRefreshing = isRefreshing
                }
                if (isRefreshing) {
                    // A starting refresh makes the next list submission scroll to the top.
                    fragment.shouldReload = true
                }
                fragment.updateEmptyHint()
                if (!isRefreshing) {
                    // The empty state is recomputed only after refreshing stops, when an empty
                    // list can be shown as empty.
                    KnowledgeBaseFragment.updateEmptyState(fragment)
                }
            }
            else -> {
                KnowledgeBaseFragment.updateEmptyState(fragment)
            }
        }
    }
}
