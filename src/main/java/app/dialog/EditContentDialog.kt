/*
 * Shows a dialog sized to the screen width, with an edit box preloaded with currentText, and gives
 * both buttons to EditContentClickListener, which decides when onSave runs. The binding is only
 * created in onCreate, so the listener can read editContent only after the dialog has been shown.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import com.solvenia.vv.databinding.DialogEditContentBinding

/**
 * 编辑内容弹窗
 * 
 * 功能：
 * - 修改当前条的文字内容
 * - 只有修改内容后点击保存才会生效
 * - 确定后更新内容，取消则不修改别的
 */
class EditContentDialog(
    context: androidx.appcompat.app.AppCompatActivity,
    val currentText: String,
    val onSave: (String) -> Unit
) : Dialog(context) {
    
    lateinit var binding: DialogEditContentBinding
    
    /**
     * 取消回调
     */
    val onCancel: (() -> Unit)? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 去掉默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let { androidx.core.app.c_2.z(0, it) }
        
        // 使用ViewBinding加载布局
        binding = DialogEditContentBinding.inflate(LayoutInflater.from(context))
        // The no-title feature above has to be requested before content is set, because requesting
        // window features after that throws.
        setContentView(binding.root)
        
        // 设置弹窗宽度：屏幕宽度的85%
        val displayMetrics = context.resources.displayMetrics
        // For example, a 1080 px wide screen gives 918 px, and the height follows the content.
        val widthPx = (displayMetrics.widthPixels * 0.85).toInt()
        window?.setLayout(
            widthPx,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )
        
        // ========== 设置标题 ==========
        binding.tvTitle.text = "编辑内容"
        
        // ========== 设置当前内容 ==========
        binding.editContent.setText(currentText)
        // 将光标移动到文本末尾
        binding.editContent.post {
            // Runs later on the view's queue, so for a 5-character text the cursor lands at index
            // 5, after the last character.
            binding.editContent.setSelection(binding.editContent.text.length)
        }
        
        // ========== 取消按钮 ==========
        binding.btnCancel.setOnClickListener(
            EditContentClickListener(
                this,
                0
            ))
        
        // ========== 保存按钮 ==========
        binding.btnSave.setOnClickListener(
            EditContentClickListener(
                this,
                1
            ))
    }

}
