/*
 * Holds the state of document Q&A: the history list, a risk flag, audit and session strings as
 * LiveData, plus a queue and counter for pending questions. Its two suspending helpers call
 * QuickNoteApiService to report a content-security audit and to close a high-risk session, and
 * both handle exceptions by logging them.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.ContentSecurityAuditRequest
import com.solvenia.vv.data.model.ContentSecurityConfig
import com.solvenia.vv.data.model.QaHistoryItem
import com.solvenia.vv.service.RiskAssessmentResult
import app.config.ConfigManager
import kotlin.collections.ArrayDeque
import org.koin.java.KoinJavaComponent
import app.viewmodel.tasks.ContentSecuritySupplier

class DocumentQaViewModel : ViewModel() {

    internal val quickNoteApiLazy = KoinJavaComponent.inject<QuickNoteApiService>(QuickNoteApiService::class.java)
    internal val contentSecurityService = KoinJavaComponent.inject<ConfigManager>(ConfigManager::class.java)

    internal val contentSecurityServiceLazy = lazy(ContentSecuritySupplier(this, 0))
    private val securityConfigLazy = lazy { ContentSecuritySupplier(this, 1)() as ContentSecurityConfig? }

    /**
     * Reading securityConfigLazy here forces it at construction, since it is declared above; a
     * null config or a missing field gives an interval of 2.
     */
    internal val checkInterval: Int = securityConfigLazy.value?.documentQaCheckInterval ?: 2

    /**
     * Same fallback rule: when no value is configured, the threshold is 3.
     */
    internal val mediumRiskThreshold: Int = securityConfigLazy.value?.mediumRiskThreshold ?: 3

    internal val pendingQueue = ArrayDeque<String>()

    internal var pendingRequests = 0

    internal val stateData = MutableLiveData<List<QaHistoryItem>>()
    val stateView: LiveData<List<QaHistoryItem>> = stateData

    internal val riskData = MutableLiveData<Boolean>()
    val riskView: LiveData<Boolean> = riskData

    internal val auditData = MutableLiveData<String>()
    val auditView: LiveData<String> = auditData

    internal val sessionData = MutableLiveData<String>()
    val sessionView: LiveData<String> = sessionData

    internal suspend fun reportContentAudit(challengeId: String, assessment: RiskAssessmentResult) {
        try {
            // A missing riskLevel is reported as high, never omitted.
            val reqBody = ContentSecurityAuditRequest(
                sceneType = "document_qa",
                challengeId = challengeId,
                riskLevel = assessment.riskLevel ?: "high",
                riskKeywords = assessment.sensitiveKeywords,
                riskReason = assessment.riskDetails
            )
            val resp = quickNoteApiLazy.value.reportContentSecurityAudit(reqBody)
            // A non-2xx reply does not throw, so it never reaches the catch and is not logged.
            if (!resp.isSuccessful) {
                // 仅构造失败信息
                "内容安全审计上报失败: http=${resp.code()}"
            }
        } catch (e: Exception) {
            android.util.Log.e("QuickNote", "[DocumentQaViewModel] 内容安全审计上报异常", e)
        }
    }

    internal suspend fun closeHighRiskSession(sessionId: String) {
        try {
            // Exceptions here, such as network failures, are logged under the QuickNote tag and
            // not rethrown, so callers cannot tell that the session stayed open.
            val resp = quickNoteApiLazy.value.closeQaSessionHighRisk(sessionId)
            if (!resp.isSuccessful) {
                // 仅构造失败信息
                "关闭高风险问答会话失败: http=${resp.code()}"
            }
        } catch (e: Exception) {
            android.util.Log.e("QuickNote", "[DocumentQaViewModel] 关闭高风险问答会话异常", e)
        }
    }
}
