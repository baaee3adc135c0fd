/*
 * Handles clicks on the report screen: action 0 closes the activity, and any other action
 * validates the form and then submits it. The checks run in order: problem type, description, then
 * contact. The first check that fails shows a short toast and stops there. Submission runs in the
 * activity's lifecycleScope. The submit button is disabled while the request is running, and the
 * finally block restores it whether the request succeeded, failed or threw.
 */
package app.report.ui

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.remote.dto.CreateReportRequest
import com.solvenia.vv.ui.report.ReportActivity
import java.util.Objects
import kotlinx.coroutines.launch

/**
 * action picks the behaviour: 0 means close, and any other value means validate and submit.
 */
class ReportButtonClickListener(val activity: ReportActivity, val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.finish()
            else -> {
                if (activity.selectedProblemType == null) {
                    // A duration of 0 is the value of Toast.LENGTH_SHORT.
                    Toast.makeText(activity, "请选择问题类型", 0).show()
                } else {
                    // Trimming makes whitespace-only input count as empty.
                    val description = activity.binding.etDescription.text.toString().trim()
                    if (description.isEmpty()) {
                        Toast.makeText(activity, "请输入举报说明", 0).show()
                    } else {
                        val contact = activity.binding.etContact.text.toString().trim()
                        if (contact.isEmpty()) {
                            Toast.makeText(activity, "请输入联系方式", 0).show()
                        } else {
                            val phoneRegex = "^1[3-9]\\d{9}\$".toRegex()
                            val emailRegex = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}\$".toRegex()
                            // The contact is accepted if either pattern matches.
                            if (!phoneRegex.matches(contact) && !emailRegex.matches(contact)) {
                                Toast.makeText(activity, "请输入有效的手机号或邮箱", 0).show()
                            } else {
                                // The !! cannot fail here, because a null type was rejected above.
                                submitReport(activity.selectedProblemType!!, description, contact)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitReport(type: String, description: String, contact: String) {
        // 使用 CoroutineScope 启动协程调用 Retrofit API
        activity.lifecycleScope.launch {
            try {
                // 禁用提交按钮
                activity.binding.btnSubmit.isEnabled = false
                // Disabling the button stops repeat taps from sending duplicate reports while the
                // request is in flight.
                activity.binding.btnSubmit.text = "提交中..."

                // 准备请求参数
                val request = CreateReportRequest(
                    problemType = type,
                    description = description,
                    contactInfo = contact
                )

                activity.validateContact(contact)

                // 调用 Retrofit API
                val response = activity.firstLazy.value.createReport(request)

                response.code()
                response.isSuccessful
                Objects.toString(response.body())

                // 处理响应
                if (response.isSuccessful && response.body()?.code == 200) {
                    // 举报成功
                    Toast.makeText(activity, "举报提交成功", Toast.LENGTH_SHORT).show()

                    // 关闭页面
                    activity.finish()
                } else {
                    // 请求失败
                    val body = response.body()
                    var errorMsg = body?.message ?: "提交失败"
                    // 尝试从错误响应中解析消息
                    if (response.code() == 400 && body?.data != null) {
                        try {
                            // 处理验证错误
                            val data = body.data as? Map<*, *>
                            if (data != null && data.isNotEmpty()) {
                                // 显示第一个验证错误
                                val firstError = data.values.firstOrNull() as? String
                                if (firstError != null) {
                                    errorMsg = firstError
                                }
                            }
                        } catch (e: Exception) {
                            // 解析失败时保留原消息
                        }
                    }

                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                // Any exception thrown in the try block, including network failures, ends up here.
                // Its message is shown when it has one.
                Log.e("ReportActivity", "提交举报异常", e)
                val errorMsg = when {
                    e.message != null -> "提交失败: ${e.message}"
                    else -> "提交失败，请检查网络连接"
                }
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            } finally {
                // 重新启用提交按钮
                activity.binding.btnSubmit.isEnabled = true
                activity.binding.btnSubmit.text = "确认举报"
            }
        }
    }
}
