/*
 * Runs after a transcription page arrives. It checks whether the note exists locally and its sync
 * status off the main thread, works out whether more pages remain, and then updates the load-more
 * footer and the host's sync tab.
 */
package app.recording

import android.view.View
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.repository.TranscriptionPage
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Type TranscriptionPageLoader
 * @Desc 转写分页加载后查询同步状态，更新“加载更多”状态与同步标签。
 */
class TranscriptionPageLoader(
    private val page: TranscriptionPage,
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) : (suspend () -> Unit) {
    override suspend fun invoke() {
        val database = withContext(Dispatchers.IO) {
            QuickNoteDatabase.getDatabase(fragment.requireContext())
        }
        val (localExists, syncStatus) = withContext(Dispatchers.IO) {
            app.recording.TranscriptionStatusLoader2(database, noteId).load()
        }
        val isSynced = syncStatus == "已同步"

        // 判断是否有更多数据
        val hasMore = if (!isSynced) {
            // Compares the items covered so far with the total. Page 1, size 20, 20 items and
            // total 45 gives 40 < 45, so there is more. Page 2 with 5 items gives 45, so there is
            // none.
            page.content.size + page.page * page.size < page.total
        } else {
            // Once the note is synced, a note missing locally always shows load more.
            !localExists || page.content.size + page.page * page.size < page.total
        }

        fragment.binding!!.loadingView.visibility = View.GONE

        // 更新适配器的加载更多状态
        fragment.adapter?.let { adapter ->
            if (adapter.showLoadMore != hasMore) {
                // The adapter is notified only when the state changes, so the footer at position
                // items.size is not inserted or removed twice.
                adapter.showLoadMore = hasMore
                if (hasMore) {
                    adapter.notifyItemInserted(adapter.items.size)
                } else {
                    adapter.notifyItemRemoved(adapter.items.size)
                }
            }
        }
        (fragment.activity as? RecordingDetailHostActivity)?.updateSyncTab(isSynced)
    }
}
