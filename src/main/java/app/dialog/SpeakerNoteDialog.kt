/*
 * Shows a titleless dialog for editing a speaker's note, 85% of the screen wide on a transparent
 * window, with the current note filled in. Cancel (type 0) and save (type 1) share
 * SpeakerNoteButtonListener, which reads the edit text through the public binding.
 */
package app.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.databinding.DialogSpeakerNoteBinding

/**
 * 修改说话人备注弹窗
 */
class SpeakerNoteDialog(
    context: AppCompatActivity,
    val currentNote: String,
    val onSave: (String) -> Unit,
    val onCancel: (() -> Unit)? = null
) : Dialog(context) {

    /**
     * Public and assigned in onCreate; the save listener reads editNote through it, which works
     * only after onCreate has run.
     */
    lateinit var binding: DialogSpeakerNoteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 透明窗口背景
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding = DialogSpeakerNoteBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // 使用屏幕宽度的 85%
        val displayMetrics = context.resources.displayMetrics
        val dialogWidth = (displayMetrics.widthPixels * 0.85).toInt()
        window?.setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)

        // 设置标题
        binding.tvTitle.text = "修改备注"

        // 预填充当前备注（如果有）
        binding.editNote.setText(currentNote)
        // 自动聚焦到输入框
        binding.editNote.post {
            // Posted so that focus is requested after the view is attached, not during onCreate.
            binding.editNote.requestFocus()
        }

        // 按钮设置
        binding.btnCancel.setOnClickListener(SpeakerNoteButtonListener(this, 0))
        binding.btnSave.setOnClickListener( SpeakerNoteButtonListener(this,1))
    }
}
