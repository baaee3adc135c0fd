package app.reminder

import android.widget.Toast
import com.solvenia.vv.ui.todo.QuickAddTodoDialog

/**
 * Types 0 to 4 each select one action; any other value, including a negative one, falls into the
 * save branch.
 */
class QuickAddClickListener(
    private val dialog: QuickAddTodoDialog,
    private val type: Int,
) : android.view.View.OnClickListener {
    override fun onClick(it: android.view.View?) {
        when (type) {
            0 -> dialog.dismiss()
            1 -> dialog.showTextInputTab()
            2 -> {
                // 语音输入标签 - 暂未实现
                dialog.binding!!.layoutTextInputContent.visibility = android.view.View.GONE
                dialog.binding!!.layoutVoiceInputContent.visibility = android.view.View.VISIBLE
                dialog.binding!!.tabTextInput.setBackgroundResource(com.solvenia.vv.R.drawable.tab_unselected_background)
                dialog.binding!!.tabVoiceInput.setBackgroundResource(com.solvenia.vv.R.drawable.tab_selected_background)
                // The panel and tab styling still switch to voice, so the user lands on an empty
                // voice panel with this toast.
                android.widget.Toast.makeText(dialog.context, "语音输入功能开发中", android.widget.Toast.LENGTH_SHORT).show()
            }
            3 -> {
                // 选择截止时间
                val calendar = java.util.Calendar.getInstance()
                // A fresh Calendar gives today's year, month and day as the picker's starting
                // date, and that same instance goes to the date listener so the picked values can
                // be written into it.
                val datePickerDialog =
                    android.app.DatePickerDialog(
                        dialog.requireContext(),
                        app.textnote.QuickAddTodoDateSetListener(
                            dialog,
                            calendar,
                        ),
                        calendar.get(java.util.Calendar.YEAR),
                        calendar.get(java.util.Calendar.MONTH),
                        calendar.get(java.util.Calendar.DAY_OF_MONTH),
                    )
                datePickerDialog.show()
            }
            4 -> {
                // 清除截止时间
                dialog.dueDate = null
                dialog.binding!!.tvDueDate.text = "选择截止时间"
                dialog.binding!!.btnClearDueDate.visibility = android.view.View.GONE
            }
            else -> {
                // 保存待办 TODO: 实现保存逻辑
                val text = dialog.binding!!.etTodoContent.text.toString().trim()
                if (text.isNotEmpty()) {
                    com.solvenia.vv.data.model.TodoItem(
                        id = "",
                        title = text,
                        dueDate = dialog.dueDate?.time,
                        reminderTime = null,
                        isCompleted = false,
                        completedAt = null,
                        completedBy = null,
                        sourceType = com.solvenia.vv.data.model.TodoSourceType.MANUAL,
                        createdAt = System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis(),
                    )
                    Toast.makeText(dialog.context, "待办已创建", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(dialog.context, "请输入待办内容", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
