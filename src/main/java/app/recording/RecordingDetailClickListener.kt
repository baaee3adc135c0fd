package app.recording

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.launch

// 记录详情页的点击事件，按 action 区分：0 重新加载，1 补充数据，其他为新增待办
class RecordingDetailClickListener(
    private val fragment: RecordingDetailFragment,
    private val noteId: String,
    private val action: Int
) : View.OnClickListener {

    /**
     * Without an action argument the listener uses code 0 and reloads the note.
     */
    constructor(fragment: RecordingDetailFragment, noteId: String) : this(fragment, noteId, 0)

    override fun onClick(v: View) {
        val noteId = this.noteId
        with(fragment) {
            when (action) {
                0 -> {
                    showTimeoutHint()
                    // launchWhenStarted holds the reload until the view lifecycle is at least
                    // STARTED, and the view's lifecycle scope ties the reload to the view.
                    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                        refreshNote(noteId)
                    }
                }

                1 -> {
                    viewLifecycleOwner.lifecycleScope.launch {
                        addData(requireView(), noteId)
                    }
                }

                else -> {
                    val dialogContainer = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_todo, null)
                    val editContent = dialogContainer.findViewById<EditText>(R.id.etContent)
                    val tvDueTime = dialogContainer.findViewById<TextView>(R.id.tvDueTime)
                    val btnSelectTime = dialogContainer.findViewById<Button>(R.id.btnSelectTime)

                    // Holds the due time the picker reports back; it is still null if the user
                    // never picks one.
                    var selectedDueTimeText: String? = null
                    // The button and the text view share this lambda, so both open the same picker
                    // and write into the same captured variable.
                    val showCardTimePicker = { showDatePicker(tvDueTime) { selectedDueTimeText = it } }

                    btnSelectTime.setOnClickListener { showCardTimePicker() }
                    tvDueTime.setOnClickListener { showCardTimePicker() }
                    tvDueTime.isClickable = true
                    tvDueTime.isFocusable = true

                    val dialogRef = AlertDialog.Builder(requireContext(), android.R.style.Theme_Material_Light_Dialog)
                        .setView(dialogContainer)
                        .create()
                        .apply {
                            setOnShowListener {
                                getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.c_ee7d2e))
                                getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.c_ee7d2e))
                            }

                            // 保存输入的待办内容和所选时间
                            dialogContainer.findViewById<TextView>(R.id.btnSave).setOnClickListener {
                                // Passing `this@apply` lets saveTodo act on the dialog itself, and
                                // the content and due time are read when Save is clicked.
                                saveTodo(editContent, noteId, selectedDueTimeText, this@apply)
                            }
                            dialogContainer.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
                        }

                    dialogRef.show()
                }
            }
        }
    }
}
