package app.tasks

import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.MainActivity

/**
 * 列表更新任务:
 * - mode 0：向便签 Adapter 提交列表，提交完成后以 mode 2 回调
 * - mode 1：待办分组更新后，按列表是否为空刷新状态
 * - 其他：便签列表提交完成后，按列表是否为空刷新状态
 */
class ListUpdateTask(
    private val emptyStateEnabled: Boolean,
    private val activity: MainActivity,
    private val items: List<*>,
    private val mode: Int
) : Runnable {

    /** 无 mode 参数时为提交便签列表 */
    constructor(activity: MainActivity, items: ArrayList<*>, emptyStateEnabled: Boolean) :
        this(emptyStateEnabled, activity, items, 0)

    override fun run() {
        when (mode) {
            0 -> {
                // The completion callback is a mode-2 copy of this task, so once the adapter
                // finishes, the empty-state check runs on the same items.
                activity.noteAdapter.submitList(
                    items as List<Note>,
                    ListUpdateTask(emptyStateEnabled, activity, items, 2)
                )
            }
            1 -> {
                if (emptyStateEnabled) {
                    activity.updateTodoSortState(!items.isEmpty())
                }
            }
            else -> {
                if (emptyStateEnabled) {
                    activity.updateTodoSortState(!items.isEmpty())
                }
            }
        }
    }
}
