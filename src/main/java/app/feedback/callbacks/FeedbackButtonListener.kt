/*
 * Handles the two buttons on the feedback screen. Action 0 checks the trimmed text, locks the
 * submit button, and starts a main-thread coroutine that runs the network call on the IO
 * dispatcher and shows the outcome as toasts. Any other action just closes the activity. The
 * finally block restores the button on every path, including after finish().
 */
package app.feedback.callbacks

import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.data.api.SubmitFeedbackRequest
import com.solvenia.vv.ui.feedback.FeedbackActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackButtonListener(private val activity: FeedbackActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Trimming first means whitespace-only input counts as empty, and the 500 limit
                // applies to trimmed text, so 499 characters with padding spaces still pass.
                val content = activity.binding.etFeedback.text.toString().trim()

                // 验证输入
                if (content.isEmpty()) {
                    Toast.makeText(activity, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                    return
                }

                if (content.length > 500) {
                    Toast.makeText(activity, "反馈内容不能超过500字", Toast.LENGTH_SHORT).show()
                    return
                }

                // 禁用提交按钮
                activity.binding.btnSubmit.isEnabled = false
                // Disabling the button before launch stops a second tap from starting a duplicate
                // request while one is in flight.
                activity.binding.btnSubmit.text = "提交中..."

                // 调用API提交反馈
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val request = SubmitFeedbackRequest(content)
                        // Only the API call moves to IO, and the coroutine resumes on Main, so the
                        // toasts and finish() below run on the UI thread.
                        val response = withContext(Dispatchers.IO) {
                            activity.lazyValue.value.submitFeedback(request)
                        }

                        // Success needs both an HTTP-level success and a body whose isSuccess() is
                        // true; a null body falls through to the error branch.
                        if (response.isSuccessful && response.body()?.isSuccess() == true) {
                            Toast.makeText(activity, "反馈提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show()
                            activity.finish()
                        } else {
                            // The server's message is preferred, and the generic text is used only
                            // when the body or its message is null.
                            val errorMsg = response.body()?.message ?: "提交失败，请稍后重试"
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Log.e("FeedbackActivity", "反馈提交失败", e)
                        Toast.makeText(activity, "提交失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    } finally {
                        // This runs even after finish() on success, so it must not assume the
                        // activity is still showing.
                        activity.binding.btnSubmit.isEnabled = true
                        activity.binding.btnSubmit.text = "提交反馈"
                    }
                }
            }
            else -> {
                activity.finish()
            }
        }
    }
}
