/*
 * Implements the callbacks of DocumentQaActivity as one function type, with type choosing the
 * behaviour. Type 0 rebuilds the messages from loaded history, 1 toggles the loading state of the
 * input, 2 shows an error, and any other value appends an assistant answer. invoke(Any?) handles 0
 * and 1 itself and casts anything else to String? for the invoke(String?) overload, so callers of
 * type 2 or above must pass a string or null. Both list-changing paths write to
 * activity.qaManager.messages, copy it into qaAdapter and call onMessagesUpdated. Only the answer
 * path saves the list.
 */
package app.document.analysis

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.solvenia.vv.R
import com.solvenia.vv.data.model.QaHistoryItem
import com.solvenia.vv.data.model.QaMessage
import com.solvenia.vv.ui.document.DocumentQaActivity
import com.solvenia.vv.ui.document.QaAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 对应 DocumentQaActivity 中各 Lambda 回调的实现，
 * type 用来区分不同的 Lambda 表达式。
 */
class QaActivityCallback(
    private val activity: DocumentQaActivity,
    private val type: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                // 历史记录加载完成：重建消息列表
                val data = p1 as List<QaHistoryItem>
                // Clearing first makes the history replace any messages already shown rather than
                // add after them.
                activity.qaManager.messages.clear()
                for (item in data) {
                    // createdAt is read with the seconds pattern, then with the milliseconds
                    // pattern if that yields null; a null createdAt, or a parse that throws,
                    // stamps the pair with the current time.
                    val timeStamp = try {
                        val sdfSecond = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        item.createdAt?.let {
                            sdfSecond.parse(it)?.time ?: run {
                                val sdfMilli =
                                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
                                sdfMilli.parse(it)?.time
                            }
                        } ?: System.currentTimeMillis()
                    } catch (e: Exception) {
                        System.currentTimeMillis()
                    }
                    // Each history item becomes a question message followed by an answer message
                    // with one shared timestamp, so 3 items give 6 messages.
                    activity.qaManager.messages.add(QaMessage("user", item.question, timeStamp))
                    activity.qaManager.messages.add(QaMessage("assistant", item.answer, timeStamp))
                }
                val qaAdapter: QaAdapter = activity.qaAdapter
                // toList hands the adapter a separate snapshot, so later changes to
                // qaManager.messages show only after the next assignment and notifyDataSetChanged.
                qaAdapter.messages = activity.qaManager.messages.toList()
                qaAdapter.notifyDataSetChanged()
                activity.onMessagesUpdated()
            }

            1 -> {
                // 加载状态变化
                val isLoading = p1 as Boolean
                // isLoading true shows the loading view and disables both the question field and
                // the send button; false reverses all three.
                activity.binding.loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
                activity.binding.etQuestion.isEnabled = !isLoading
                activity.binding.btnSend.isEnabled = !isLoading
            }

            else -> invoke(p1 as String?)
        }
    }

    /**
     * Reached directly or through invoke(Any?) for types other than 0 and 1; type 2 treats message
     * as error text, and all other types treat it as an answer.
     */
    fun invoke(message: String?) {
        when (type) {
            2 -> {
                // 错误提示
                val error = message
                // A null or empty error is ignored.
                if (!error.isNullOrEmpty()) {
                    // Only exact matches of these two texts change tvWarning; the first also locks
                    // the input, while the second leaves it enabled.
                    when (error) {
                        "当前内容存在风险对话已经关闭" -> {
                            activity.binding.tvWarning.run {
                                visibility = View.VISIBLE
                                setBackgroundColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.error_light
                                    )
                                )
                                setTextColor(ContextCompat.getColor(activity, R.color.error_red))
                                text = error
                            }
                            activity.binding.etQuestion.isEnabled = false
                            activity.binding.btnSend.isEnabled = false
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                        }
                        "请注意内容可能包含敏感信息" -> {
                            activity.binding.tvWarning.run {
                                visibility = View.VISIBLE
                                setBackgroundColor(
                                    ContextCompat.getColor(
                                        activity,
                                        R.color.error_light
                                    )
                                )
                                setTextColor(ContextCompat.getColor(activity, R.color.error_red))
                                text = error
                            }
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            // Any other error text only shows a toast.
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            else -> {
                // 收到新的回答
                activity.qaManager.addMessage("assistant", message!!)
                // A null answer fails the non-null assertion above before this refresh runs, so
                // callers must pass text for this type.
                val qaAdapter: QaAdapter = activity.qaAdapter
                qaAdapter.messages = activity.qaManager.messages.toList()
                qaAdapter.notifyDataSetChanged()
                activity.onMessagesUpdated()
                // 保存聊天记录
                val prefs = activity.qaManager.context.getSharedPreferences("qa_history", Context.MODE_PRIVATE)
                val json = Gson().toJson(activity.qaManager.messages)
                prefs.edit()
                    .putString("qa_${activity.qaManager.documentId}", json)
                    .apply()
            }
        }
    }
}
