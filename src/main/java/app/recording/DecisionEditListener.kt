/*
 * Handles a confirm click in the key-decision edit dialog: it reads the trimmed text from the
 * input field and passes the decisions list to a helper, with an action built from the new text,
 * the original decision and a fixed code. It then rebuilds the decision rows in the container from
 * that list.
 */
package app.recording

import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout

import com.solvenia.vv.service.ActionDispatchLambda
import com.solvenia.vv.ui.voice.RecordingDetailFragment

import kotlin.collections.CollectionsKt

/**
 * 关键决定编辑点击监听器
 */
class DecisionEditListener(
    private val inputField: EditText,
    private val decisions: MutableList<String>,
    private val decision: String,
    private val container: LinearLayout,
    private val decisionViews: List<LinearLayout>,
    private val fragment: RecordingDetailFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Trimming means input made only of whitespace arrives as an empty string.
        val newText = inputField.text.toString().trim()
        // 以输入的新文本和原决定处理决定列表
        CollectionsKt.t(decisions, ActionDispatchLambda(newText, decision, 6))
        // 刷新列表
        RecordingDetailFragment.fillKeyDecisionRows(container, decisionViews, decisions, fragment)
    }
}
