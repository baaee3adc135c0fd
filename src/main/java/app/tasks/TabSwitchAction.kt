package app.tasks

import android.view.View
import app.viewmodel.tasks.NoteFilter
import com.solvenia.vv.ui.MainActivity

internal class TabSwitchAction(private val activity: MainActivity) : (NoteFilter) -> Unit {
    override fun invoke(filterType: NoteFilter) {
        // 滚动到顶部
        activity.binding.rvNotes.stopScroll()
        // Stopping the scroll first keeps an ongoing fling from carrying the list away from
        // position 0.
        activity.binding.rvNotes.scrollToPosition(0)

        // 更新Adapter
        val todoFilter = NoteFilter.TODO
        activity.binding.rvNotes.adapter = if (filterType == todoFilter) {
            activity.todoGroupAdapter
        } else {
            activity.noteAdapter
        }

        // 待办分组头部（只在待办标签显示）
        val isTodo = filterType == todoFilter
        activity.binding.todoSortContainer.visibility = if (isTodo) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
