/*
 * Opens a BottomSheetDialog showing the dialog_quick_add_todo layout. Both type branches currently
 * do exactly the same thing. Nothing here wires listeners to the inflated views, so the sheet
 * shows the layout's default state.
 */
package app.reminder

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvenia.vv.ui.todo.TodoCenterFragment

class TodoSheetClickListener(
    private val fragment: TodoCenterFragment,
    private val type: Int,
) : android.view.View.OnClickListener {
    override fun onClick(it: android.view.View?) {
        when (type) {
            0 -> {
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the click arrives.
                BottomSheetDialog(fragment.requireContext()).apply {
                    // 获取布局容器
                    val root =
                        fragment.layoutInflater.inflate(
                            com.solvenia.vv.R.layout.dialog_quick_add_todo,
                            null,
                        )
                    setContentView(root)
                    show()
                }
            }
            else -> {
                // 添加待办
                BottomSheetDialog(fragment.requireContext()).apply {
                    // 获取布局容器
                    val root =
                        fragment.layoutInflater.inflate(
                            com.solvenia.vv.R.layout.dialog_quick_add_todo,
                            null,
                        )
                    setContentView(root)
                    show()
                }
            }
        }
    }
}
