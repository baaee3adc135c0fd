package com.solvenia.vv.ui.todo

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.solvenia.vv.R
import com.solvenia.vv.databinding.DialogQuickAddTodoBinding

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class QuickAddTodoDialog : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {
    /**
     * Nullable so onDestroyView can release the view hierarchy. The !! accesses assume the view
     * exists.
     */
    var binding: DialogQuickAddTodoBinding? = null
    /**
     * Formats the due-date label; for example, a time of 9:05 shows as "09:05" after the date
     * part.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    var dueDate: Date? = null

    override fun getTheme(): Int {
        // 复用 BottomSheetDialog 主题
        return R.style.BottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogQuickAddTodoBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.apply {
            // 关闭按钮
            btnClose.setOnClickListener { dismiss() }
            // Tab切换
            tabTextInput.setOnClickListener {
                showTextInputTab()
            }

            tabVoiceInput.setOnClickListener {
                showVoiceInputTab()
            }

            // 截止日期选择
            layoutDueDate.setOnClickListener {
                showDatePicker()
            }

            // 清除截止日期
            btnClearDueDate.setOnClickListener {
                // Clearing resets both the stored date and the label, which returns to the
                // no-due-date text in gray.
                dueDate = null
                tvDueDate.text = getString(R.string.no_due_date)
                tvDueDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }

            // 添加按钮点击事件
            btnSubmit.setOnClickListener {
                // The input is trimmed, so whitespace-only text counts as empty and keeps the
                // sheet open with a prompt.
                val todoText = binding!!.etTodoContent.text.toString().trim()
                if (todoText.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入待办内容", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // TODO: 调用实际添加待办的逻辑
                // 这里应该调用 ViewModel 或接口添加待办

                Toast.makeText(requireContext(), "已添加待办", Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
            // 默认显示文本输入
            showTextInputTab()
        }

        /**
         * Each tab method shows its panel, hides the other one and swaps the selected and
         * unselected backgrounds on the two tabs.
         */
        fun showTextInputTab() {
            binding!!.layoutTextInputContent.visibility = View.VISIBLE
            binding!!.layoutVoiceInputContent.visibility = View.GONE
            binding!!.tabTextInput.setBackgroundResource(R.drawable.tab_selected_background)
            binding!!.tabVoiceInput.setBackgroundResource(R.drawable.tab_unselected_background)
        }

        private fun showVoiceInputTab() {
            binding!!.layoutTextInputContent.visibility = View.GONE
            binding!!.layoutVoiceInputContent.visibility = View.VISIBLE
            binding!!.tabTextInput.setBackgroundResource(R.drawable.tab_unselected_background)
            binding!!.tabVoiceInput.setBackgroundResource(R.drawable.tab_selected_background)
        }

        // 先选日期再选时间，结果写入 dueDate 并显示
        private fun showDatePicker() {
            // The pickers start from the current due date if one is set, otherwise from now. The
            // date choice only changes this local calendar, so cancelling the time dialog leaves
            // dueDate as it was.
            val calendar = Calendar.getInstance()
            dueDate?.let { calendar.time = it }
            DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
                calendar.set(year, month, dayOfMonth)
                // The final argument puts the time dialog in 24-hour mode, matching the HH in
                // dateFormat.
                TimePickerDialog(requireContext(), { _, hourOfDay, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)
                    dueDate = calendar.time
                    // The ?. skips the label update if the view was destroyed before the time was
                    // picked; dueDate is still stored.
                    binding?.tvDueDate?.text = dateFormat.format(calendar.time)
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

}
