package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.ContentSecurityAuditRequest
import com.solvenia.vv.data.model.ContentSecurityConfig
import com.solvenia.vv.service.RiskAssessmentResult
import app.config.ConfigManager
import kotlin.collections.ArrayDeque
import org.koin.java.KoinJavaComponent
import app.viewmodel.tasks.ContentSecuritySupplier

class DocumentQaViewModel : ViewModel() {

    private val quickNoteApiLazy = KoinJavaComponent.inject<QuickNoteApiService>(QuickNoteApiService::class.java)
    private val contentSecurityServiceLazy = KoinJavaComponent.inject<ConfigManager>(ConfigManager::class.java)

    private val qaLazy = lazy(ContentSecuritySupplier(this, 0))
    private val securityConfigLazy: Lazy<ContentSecurityConfig?> = lazy(ContentSecuritySupplier(this, 1))

    /**
     * Reading securityConfigLazy.value here loads the config while the object is being built. If
     * the config or its field is null, the value falls back to 2.
     */
    private val checkInterval: Int = securityConfigLazy.value?.documentQaCheckInterval ?: 2

    /**
     * If the config or its field is null, the value falls back to 3.
     */
    private val mediumRiskThreshold: Int = securityConfigLazy.value?.mediumRiskThreshold ?: 3

    private val pendingQueue = ArrayDeque<String>()

    private var pendingRequests = 0

    private val stateData = MutableLiveData<Any?>()
    val stateView: LiveData<Any?> = stateData

    private val riskData = MutableLiveData<RiskAssessmentResult?>()
    val riskView: LiveData<RiskAssessmentResult?> = riskData

    private val auditData = MutableLiveData<Unit>()
    val auditView: LiveData<Unit> = auditData

    private val sessionData = MutableLiveData<Any?>()
    val sessionView: LiveData<Any?> = sessionData

    /**
     * Any exception is logged and not rethrown, so the caller carries on even when the report
     * fails. A missing risk level is sent as "high".
     */
    private suspend fun reportContentAudit(challengeId: String, assessment: RiskAssessmentResult) {
        try {
            val reqBody = ContentSecurityAuditRequest(
                sceneType = "document_qa",
                challengeId = challengeId,
                riskLevel = assessment.riskLevel ?: "high",
                riskKeywords = assessment.sensitiveKeywords,
                riskReason = assessment.riskDetails
            )
            val resp = quickNoteApiLazy.value.reportContentSecurityAudit(reqBody)
            if (!resp.isSuccessful) {
                // 仅构造失败信息
                "内容安全审计上报失败: http=${resp.code()}"
            }
        } catch (e: Exception) {
            android.util.Log.e("QuickNote", "[DocumentQaViewModel] 内容安全审计上报异常", e)
        }
    }

    /**
     * Exceptions are logged and swallowed. A non-successful HTTP response neither throws nor logs
     * anything.
     */
    private suspend fun closeHighRiskSession(sessionId: String) {
        try {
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
