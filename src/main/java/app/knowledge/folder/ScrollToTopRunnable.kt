package app.knowledge.folder

import androidx.recyclerview.widget.LinearLayoutManager
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

class ScrollToTopRunnable(
    private val fragment: KnowledgeBaseFragment,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                fragment.binding!!.rvFolders.scrollToPosition(0)
            }
            1 -> {
                // 再 post 到笔记列表上，稍后执行 kind 2 的滚动
                fragment.binding!!.rvAllNotes.post(ScrollToTopRunnable(fragment, 2))
            }
            2 -> {
                if (fragment.shouldReload) {
                    // With a layout manager other than LinearLayoutManager the scroll is skipped,
                    // but the flag is still cleared.
                    val layoutManager = fragment.binding!!.rvAllNotes.layoutManager
                    (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                        0,
                        0
                    )
                    fragment.shouldReload = false
                }
            }
            else -> {
                if (fragment.shouldReload) {
                    fragment.binding!!.rvTodoGroups.scrollToPosition(0)
                    fragment.shouldReload = false
                }
            }
        }
    }
}
