package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.solvenia.vv.databinding.DialogAddTodoBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Edits a to-do's content and due time; save hands both to [onSave], [onPickTime] takes the due time to a reminder. */
class TodoEditDialog(
    context: Context,
    private val content: String?,
    @JvmField var dueTime: Long?,
    val onSave: (String, Long?) -> Unit,
    val onPickTime: ((Long?) -> Unit)? = null,
    val onCancel: (() -> Unit)? = null,
) : Dialog(context) {
    val binding = DialogAddTodoBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.etContent.setText(content)
        updateDueTimeLabel()
        binding.btnCancel.setOnClickListener(TodoEditClickListener(this, 0))
        binding.btnSave.setOnClickListener(TodoEditClickListener(this, 2))
        binding.btnSelectTime.setOnClickListener {
            val c = Calendar.getInstance().apply { timeInMillis = dueTime ?: System.currentTimeMillis() }
            DatePickerDialog(context, DateThenTimeListener(this, c), c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]).show()
        }
    }

    fun updateDueTimeLabel() {
        binding.tvDueTime.text = dueTime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) } ?: "无截止时间"
    }
}
