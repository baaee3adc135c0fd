package app.tasks

import android.view.View
import app.viewmodel.tasks.NoteFilter
import com.solvenia.vv.ui.MainActivity

internal class TabSwitchAction(private val activity: MainActivity) : (NoteFilter) -> Unit {
    override fun invoke(filterType: NoteFilter) {
        // 滚动到顶部
        activity.binding.recyclerView.stopScroll()
        activity.binding.recyclerView.scrollToPosition(0)

        // 更新Adapter
        val todoFilter = NoteFilter.TODO
        activity.binding.recyclerView.adapter = if (filterType == todoFilter) {
            activity.todoGroupAdapter
        } else {
            activity.noteAdapter
        }

        // 待办分组头部（只在待办标签显示）
        val isTodo = filterType == todoFilter
        activity.binding.todoGroupHeader.visibility = if (isTodo) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
