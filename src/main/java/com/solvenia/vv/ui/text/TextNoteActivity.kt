/*
 * Builds the text-note editing screen. onCreate inflates the view binding and gives each control
 * either a TextNoteCheckedListener or a TextNoteClickListener tagged with its own number from 0 to
 * 4. Each listener is built with this activity, so it can reach the public binding and dueDate.
 * onDestroy detaches several of those listeners and clears the root view's animation.
 */
package com.solvenia.vv.ui.text

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.databinding.ActivityTextNoteBinding
import java.util.Date
import app.textnote.TextNoteCheckedListener
import app.textnote.TextNoteClickListener

class TextNoteActivity : AppCompatActivity() {
    /**
     * This is assigned in onCreate before any listener is attached, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityTextNoteBinding

    // 截止日期（可选）
    var dueDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextNoteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 返回按钮点击事件
        binding.toolbar.setNavigationOnClickListener(TextNoteClickListener(0, this))

        // 点击选择截止日期
        binding.layoutDueDate.setOnClickListener(TextNoteClickListener(1, this))

        // 重要度变化监听
        binding.radioPriority.setOnCheckedChangeListener(TextNoteCheckedListener(this))

        // 添加提醒按钮
        binding.btnAddReminder.setOnClickListener(TextNoteClickListener(2, this))

        // 添加标签按钮
        binding.btnAddTag.setOnClickListener(TextNoteClickListener(3, this))

        // 保存按钮点击事件
        binding.btnSave.setOnClickListener(TextNoteClickListener(4, this))
    }

    /**
     * 清理资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // Failures while detaching are logged instead of rethrown, so onDestroy still finishes
        // after super.onDestroy().
        try {
            binding.toolbar.setNavigationOnClickListener(null)
            binding.layoutDueDate.setOnClickListener(null)
            binding.radioPriority.setOnCheckedChangeListener(null)
            binding.btnSave.setOnClickListener(null)
            binding.root.clearAnimation()
        } catch (e: Exception) {
            android.util.Log.e("TextNoteActivity", "清理资源失败", e)
        }
    }
}
