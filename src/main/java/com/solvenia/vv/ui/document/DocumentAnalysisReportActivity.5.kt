package com.solvenia.vv.ui.document

import app.document.analysis.QaMessageAdapter
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.databinding.IncludeChatMessageLoadingBinding
import app.dialog.TodoAlarmDialog
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DocumentAnalysisReportActivity : AppCompatActivity() {

    private lateinit var apiService: QuickNoteApiService
    private lateinit var binding: ActivityDocumentAnalysisReportBinding

    /** 处理器实例 */
    private val handler: Handler

    /** 逻辑相关 */
    private var documentId: String? = null
    private var qaSessionInfo: QaSessionInfoEntity? = null
    private val aiNoteEnabled: Lazy<String?>
    private var analysisJob: Job? = null
    private var loadJob: Job? = null
    private var isExpanded = false
    private var retryCount = 0

    /** 隐藏消息列表，用于分页加载 */
    private val maxItems: Int
    private var hiddenMessages: List<ChatMessage> = emptyList()
    private var autoScroll = true

    /** 消息列表适配器 */
    private val callback = QaMessageAdapter(this)
    /** 文档AppBar 状态管理 */
    private val appBarStateManager by lazy {
        // Lazy because binding is lateinit; touching this before binding is assigned throws.
        DocumentAppBarSection(this, binding, object : AppBarStateCallback {
            override fun getDocumentId() = documentId
            override fun showToast(message: String) {
                Toast.makeText(this@DocumentAnalysisReportActivity, message, Toast.LENGTH_SHORT).show()
            }
            override fun getLifecycleScope() = lifecycleScope
        })
    }

    /** Loading 状态 ViewBinding */
    private val loadingStateBinding by lazy {
        // Not attached to root; root only supplies layout params.
        IncludeChatMessageLoadingBinding.inflate(
            layoutInflater,
            binding.root,
            false
        )
    }


    companion object {
        @JvmField
        val DEFAULT_PAGE_SIZE: Int


        /**
         * 初始化问答功能
         */
        @JvmStatic
        suspend fun DocumentAnalysisReportActivity.initQaSession() {

            // Without a document id this returns before the try, so cancelPendingJob is not
            // called.
            val docId = documentId ?: return

            try {

                val isValid = withContext(Dispatchers.IO) {
                    fetchDocumentAction(docId)
                }

                // 1. 优先读取本地缓存
                val cachedSession = qaSessionInfo
                // Passed by reference so sessionInitReportLambda can set it; the flag decides
                // below whether a cached session ends the init or a server fetch still follows.
                val deferLoadChat = Ref.BooleanRef()

                if (cachedSession != null) {
                    // 检查本地缓存的Session是否已过期
                    val currentTime = System.currentTimeMillis()
                    val endTime = cachedSession.endTime
                    // A null or non-positive endTime means the cached session never expires. Only
                    // a time strictly past endTime counts as expired, e.g. endTime 1000 and now
                    // 1001.
                    if (endTime != null && endTime > 0 && currentTime > endTime) {
                        // 已过期时仍需向服务端重新获取会话
                        deferLoadChat.element = true
                    }

                    // 将本地缓存转换为会话响应
                    val cachedResponse = toSessionResponse(cachedSession)

                    withContext(Dispatchers.Main) {
                        sessionInitReportLambda(cachedResponse, deferLoadChat, isValid)
                    }
                    // A valid cache returns here without a network call; the finally block still
                    // runs cancelPendingJob.
                    if (!deferLoadChat.element) {
                        return
                    }
                }


                val response = withContext(Dispatchers.IO) {
                    initQaSessionCoroutine(docId)
                }

                // Both the HTTP status and the body's own success flag must hold; anything else
                // reports a failure.
                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    // 获取后端返回的在线数据
                    val data = response.body()?.data

                    if (data != null) {
                        // 保存网络获取到的最新 Session 配置
                        withContext(Dispatchers.IO) {
                            // Persisted before the dialog is shown, so the saved session matches
                            // what the user sees.
                            qaSessionSaveTask(data, docId)
                        }

                        withContext(Dispatchers.Main) {
                            sessionInitDialogLambda(data, isValid)
                        }

                        return
                    }

                    withContext(Dispatchers.Main) {
                        qaInitEmptyDataAction(isValid)
                    }
                    return
                }

                withContext(Dispatchers.Main) {
                    qaInitFailureWithMessageAction(isValid)
                }


            } catch (e: Exception) {
                Log.e("DocumentAnalysisReport", "初始化问答功能失败", e)
                withContext(Dispatchers.Main) {
                    qaInitFailureAction()
                }

            } finally {
                // Runs on every path inside the try, including the early returns and the exception
                // path.
                cancelPendingJob()
            }
        }

        /**
         * 加载问答历史记录
         */
        @JvmStatic
        suspend fun DocumentAnalysisReportActivity.loadQaHistory(docId: String, retryCount: Int) {
            // 防止重复加载
            if (isExpanded) return

            // Acts as a loading guard; it is cleared in finally so a failed load does not block
            // later ones.
            isExpanded = true
            try {
                // 分页计算offset
                val offset = maxItems * retryCount

                // 加载数据
                val messages = withContext(Dispatchers.IO) {
                    // Offset is page size times page index, e.g. maxItems 20 and retryCount 2 give
                    // offset 40.
                    noteHistoryPagedQuery(docId, offset)
                }


                if (messages.isNotEmpty()) {
                    submitHistory(messages, false)

                    // The page index is stored only when the page had rows, so an empty page does
                    // not advance it.
                    this@loadQaHistory.retryCount = retryCount

                    // A full page suggests more history may follow; e.g. with maxItems 20, 20 rows
                    // keep it true and 12 rows turn it off.
                    autoScroll = messages.size >= maxItems
                } else {
                        autoScroll = false
                }
            } catch (e: Exception) {
                Log.e("DocumentAnalysisReport", "加载问答历史失败", e)
            } finally {
                isExpanded = false
            }
        }

        /**
         * 解析服务端返回的时间字符串为时间戳
         */
        @JvmStatic
        fun DocumentAnalysisReportActivity.parseTimestamp(dateString: String): Long? {
            return try {
                // Parse failures, including malformed strings, yield null instead of throwing.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = format.parse(dateString)
                date?.time
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun DocumentAnalysisReportActivity.showReminderDialog(todo: TodoEntity) {
            // The first time is passed only when an alarm exists; the second always falls back to
            // dueDate.
            TodoAlarmDialog(
                this,
                todo.alarmId?.let { todo.reminderTime ?: todo.dueDate },
                todo.reminderTime ?: todo.dueDate,
                todo.alarmId != null,
                { reminderTime, dueDate ->
                    reminderDispatchAction(todo, reminderTime, dueDate)
                },
                {
                    reportActionLambda()
                }
            ).show()
        }

        /**
         * 取消任务并显示错误
         */
        @JvmStatic
        fun DocumentAnalysisReportActivity.cancelAndShowError(message: String) {
            loadJob?.cancel()
            loadJob = null
            callback.replaceLastAssistantMessage("系统错误，请重试")

            showToast(message)
        }

        @JvmStatic
        fun DocumentAnalysisReportActivity.showToast(message: String) {
            Toast.makeText(
                this,
                message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}
