/*
 * Logs the user out for a PersonalCenterViewModel, first settling any recorded abnormal quota
 * usage and then clearing quota, caches, user info, view-model state and session. Settlement
 * either uploads the most recent local note and syncs it with the voice usage, or reports the
 * counters through authRepository.logout. A failed settlement returns early and keeps all local
 * data. Any other exception leads to a forced clear, and both the normal and the forced path end
 * by setting mutableIsVerified to true.
 */
package app.viewmodel.tasks

import android.app.Application
import app.voice.TranscriptionManager
import app.voice.UserInfoCache
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 退出登录流程任务
 * 业务含义：执行退出登录的完整流程
 *  1. 存在异常配额时：有本地转写内容则先同步内容，否则随退出接口上报异常配额
 *  2. 执行数据/配置清理
 *  3. 流程出现异常时，执行强制清理
 */
class LogoutFlowTask(
    val viewModel: PersonalCenterViewModel,

) {
    /** 执行退出流程 */
    suspend operator fun invoke() {
        try {
            val quotaManager = viewModel.quotaManager
            val abnormalVoiceUsed = quotaManager.prefs.getLong("abnormal_voice_used", 0L)
            val abnormalDocumentUsed = quotaManager.prefs.getInt("abnormal_document_used", 0)
            // Both counters default to 0, so settlement runs only when either stored value is
            // positive.
            val hasAbnormalUsage = abnormalVoiceUsed > 0 || abnormalDocumentUsed > 0
            if (hasAbnormalUsage) {
                val tm = TranscriptionManager.getInstance(viewModel.getApplication<Application>())
                // An exception from this query is not caught locally, so it reaches the outer
                // catch and triggers forced clearing.
                val localNote: LocalVoiceNoteEntity? = withContext(Dispatchers.IO) {
                    tm.noteDao.getRecentNotes(1).firstOrNull()
                }
                // A note whose transcriptionJson is empty or the literal "[]" counts as having no
                // content, which sends the flow to the logout-report branch.
                val hasLocalContent = localNote != null && localNote.transcriptionJson.isNotEmpty() && localNote.transcriptionJson != "[]"

                if (hasLocalContent) {
                    try {
                        val syncSuccess: Boolean = withContext(Dispatchers.IO) {
                            // Uploads the note through RealtimeRecordingUploader, then hands the
                            // upload result, the note and the voice usage to VoiceQuotaSync; both
                            // run on the IO dispatcher.
                            app.voice.VoiceQuotaSync(abnormalVoiceUsed, quotaManager, localNote!!, app.voice.RealtimeRecordingUploader(viewModel.getApplication(), org.koin.java.KoinJavaComponent.get(app.config.ConfigManager::class.java), localNote.noteId).upload()).sync()
                        }
                        if (!syncSuccess) {
                            android.util.Log.e("PersonalCenterViewModel", "异常配额和内容同步失败，禁止退出")
                            // Publishing the note id and scenario identifies the unsynced note;
                            // returning here skips all clearing and leaves mutableIsVerified
                            // untouched.
                            viewModel.mutableMessage.value = Pair(localNote!!.noteId, localNote.scenario)
                            return
                        }
                        quotaManager.resetAbnormalUsage()
                    } catch (e: Exception) {
                        android.util.Log.e("PersonalCenterViewModel", "异常配额和内容同步异常", e)
                        viewModel.mutableMessage.value = Pair(localNote!!.noteId, localNote.scenario)
                        return
                    }
                } else {
                    try {
                        // Only positive counters are sent and the others go as null; for example,
                        // voice 0 and document 3 sends (null, 3).
                        viewModel.authRepository.logout(if (abnormalVoiceUsed > 0) abnormalVoiceUsed.toInt() else null, if (abnormalDocumentUsed > 0) abnormalDocumentUsed else null)
                        quotaManager.resetAbnormalUsage()
                    } catch (e: Exception) {
                        android.util.Log.e("PersonalCenterViewModel", "异常配额同步失败", e)
                        // This failure is reported through mutableNickname, not mutableMessage.
                        viewModel.mutableNickname.value = "系统异常，请稍后重试"
                        return
                    }
                }
            }

            // Clearing order: quota logout, quota cache on IO, then local
            // caches, user info, view model state and login prefs. mutableIsVerified is set last.
            viewModel.quotaManager.logout()
            val quotaManagerAfterLogout = viewModel.quotaManager
            withContext(Dispatchers.IO) {
                quotaManagerAfterLogout.clearAllQuotaPrefs()
            }
            // No download task list is kept to cancel: downloads run in their screens' scopes.
            viewModel.clearLocalCaches()
            UserInfoCache.getInstance(viewModel.getApplication<Application>()).prefs.edit().clear().apply()
            viewModel.resetViewModelState()
            viewModel.prefs.clearSession()
            viewModel.mutableIsVerified.value = true
        } catch (e: Exception) {
            android.util.Log.e("PersonalCenterViewModel", "退出登录流程异常", e)
            try {
                // Forced clearing: a failed quota logout is logged and the local data is still cleared.
                viewModel.quotaManager.logout()
            } catch (ce: Exception) {
                android.util.Log.e("PersonalCenterViewModel", "强制清除本地数据失败", ce)
            }
            // These four steps share one try, so a failure in one skips the ones after it;
            // clearAllQuotaPrefs is not repeated on this path.
            try {
                viewModel.clearLocalCaches()
                UserInfoCache.getInstance(viewModel.getApplication<Application>()).prefs.edit().clear().apply()
                viewModel.resetViewModelState()
                viewModel.prefs.clearSession()
            } catch (ce: Exception) {
                android.util.Log.e("PersonalCenterViewModel", "强制清除本地数据失败", ce)
            }
            viewModel.mutableIsVerified.value = true
        }
    }
}
