/*
 * Sends a question from the document report screen. Non-members may first be asked to confirm on
 * Main after a count is taken on IO. The question then appears in the chat list with a
 * dots-animated placeholder, and the request is launched. Nothing after the membership gate
 * happens unless the activity has a documentId.
 */
package app.document.analysis

import androidx.lifecycle.lifecycleScope
import app.voice.UserInfoCache
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SendQuestionLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val question: String,
    private val noteId: String
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentUser = UserInfoCache.getInstance(activity).loadUser()
        // A user is a member only when not FREE and memberExpireTime is set and later than now; a
        // missing user or expiry counts as non-member.
        val isMember = currentUser?.let { user ->
            (user.subscriptionType != SubscriptionType.FREE &&
             user.memberExpireTime?.isAfter(LocalDateTime.now()) == true)
        } ?: false
        
        if (!isMember) {
            val pendingCount = withContext(Dispatchers.IO) {
                GenerateAudioLambda(activity, noteId).invoke(this)
            }

            // Confirmation is asked only when the GenerateAudioLambda count is at least 1; a false
            // answer returns before any UI change.
            if (pendingCount>=1){
                // 在主线程确认是否继续
                val userConfirmed = withContext(Dispatchers.Main) {
                    PollStatusContinuation(activity).invoke(this)
                }

                if (!userConfirmed) {
                    return
                }
            }
        }
        
        activity.documentId?.let { id ->
            // 2. 禁用按钮和输入框
            activity.binding.sendButton.isEnabled = false
            activity.binding.questionInput.isEnabled = false
            
            // 3. 添加用户问题到列表
            // 时间戳更新：使用发起提问时的时间
            val questionTime = System.currentTimeMillis()
            val callback = activity.callback
            val currentItems = callback.items.toList()
            val currentDate = DocumentAnalysisReportActivity.formatDate(questionTime)

            // 检查是否需要添加时间标题
            val lastMessage = currentItems.findLast { it.role != "time_header" }
            // A header is added when no real message exists yet or the last one has another
            // formatted date; for example, a last message yesterday and a question today give a
            // new header.
            val needTimeHeader = lastMessage == null ||
                DocumentAnalysisReportActivity.formatDate(lastMessage.timestamp) != currentDate

            if (needTimeHeader) {
                val timeHeader = QaMessageItem(
                    role = "time_header",
                    content = DocumentAnalysisReportActivity.formatTimestamp(questionTime),
                    timestamp = questionTime
                )
                callback.addItem(timeHeader)
            }

            // 添加用户问题
            val userItem = QaMessageItem("user", question, questionTime)
            callback.addItem(userItem)

            activity.scrollToTop()
            
            // 4. 清空输入框
            activity.binding.questionInput.setText("")
            
            // 5. 显示"思考中"状态（时间戳与用户消息相同）
            // 注意：callback 已在上面获取，这里直接使用
            val loadingItem = QaMessageItem("assistant", "思考中...", questionTime)
                // The placeholder shares questionTime with the user message and is the last
                // assistant entry the dots animation rewrites.
                callback.addItem(loadingItem)
            
            activity.scrollToTop()
            
            // 6. 启动"思考中"动画
            activity.loadJob?.cancel()
            // Cancelling the old loadJob first keeps a single dots animation running, and the new
            // job is stored on the activity.
            activity.loadJob = activity.lifecycleScope.launch {
                ThinkingDotsLambda(activity).invoke(this)
            }
            
            // 7. 发起提问
            activity.lifecycleScope.launch {
                askQuestionCoroutine(activity, question, id)
            }
        }
    }
}
