/*
 * Builds a local record of a question-and-answer session from the session init response and the
 * current user, stores it through the activity's DAO, and keeps it on the activity.
 */
package app.document.analysis

import app.voice.UserInfoCache
import com.google.gson.Gson
import com.solvenia.vv.data.local.dao.QaSessionInfoDao
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 将问答会话信息写入本地数据库；取不到当前用户时不写入。
 */
class QaSessionSaveTask(
    private val activity: DocumentAnalysisReportActivity,
    private val response: QaSessionInitResponse,
    private val noteId: String
) {

    suspend fun run() {
        // A failing user lookup is treated like a missing user, so both end the method without
        // saving.
        val currentUserId = try {
            UserInfoCache.getInstance(activity).loadUser()?.id
        } catch (e: Exception) {
            null
        } ?: return
        // Missing fields fall back to defaults: start time 0, expiry 0 days and examples an empty
        // string, while end time stays null.
        val entity = QaSessionInfoEntity(
            noteId,
            currentUserId,
            response.startTime?.let { DocumentAnalysisReportActivity.parseTimestamp(it) } ?: 0L,
            response.endTime?.let { DocumentAnalysisReportActivity.parseTimestamp(it) },
            response.expiryDays ?: 0,
            response.questionExamples?.let { Gson().toJson(it) } ?: "",
            System.currentTimeMillis()
        )
        (activity.lazyCache.value as QaSessionInfoDao).insertOrUpdate(entity)
        activity.qaSessionInfo = entity
    }
}
