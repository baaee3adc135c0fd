/*
 * Settles abnormal-interruption recording quota with the server, guarded by the shared
 * QuotaManager.Companion.initialized flag. If the flag is already set, it returns true at once.
 * When positive abnormal voice seconds exist and a pending note is found, it hands the work to
 * AbnormalQuotaSync on the IO dispatcher. Otherwise it reports the seconds itself. Every other
 * exit sets the flag to match the outcome and then calls resetListener.
 */
package app.voice

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuotaSyncLambda(
    private val owner: QuotaManager,
) {
    suspend fun invoke(): Boolean {
            return try {
                // 使用非挂起块读取同步标志，避免在 synchronized 块内进行挂起调用
                synchronized(QuotaManager.Companion.syncLock) {
                    // This early return is the only exit that skips resetListener.
                    if (QuotaManager.Companion.initialized) {
                        return true
                    }
                }

                // 1. 检查是否有异常录音配额消耗需要同步
                val abnormalVoiceSeconds = owner.prefs.getLong("abnormal_voice_used", 0L)
                val abnormalDocumentCount = owner.prefs.getInt("abnormal_document_used", 0)
                
                val transcriptionManager = TranscriptionManager.getInstance(owner.context)

                // Only positive voice seconds lead to any syncing. Zero or negative seconds mark
                // the sync done, whatever the document count.
                if (abnormalVoiceSeconds > 0) {
                    // 2. 检查是否有未处理的笔记
                    val pendingNote = transcriptionManager.loadPendingNotes()

                    // 如果有未处理的笔记，先进行内容同步
                    if (pendingNote != null) {
                        // The Boolean from AbnormalQuotaSync decides both the flag and this
                        // method's return value.
                        val contentSyncSuccess = withContext(Dispatchers.IO) {
                            AbnormalQuotaSync(owner).sync()
                        }
                        if (contentSyncSuccess) {
                            // show_continue_dialog is set to true on success and on failure alike.
                            transcriptionManager.prefs.edit()
                                .putBoolean("show_continue_dialog", true)
                                .apply()
                            synchronized(QuotaManager.Companion.syncLock) {
                                QuotaManager.Companion.initialized = true
                            }
                        } else {
                            transcriptionManager.prefs.edit()
                                .putBoolean("show_continue_dialog", true)
                                .apply()
                            val context = owner.context
                            val prefs = context.getSharedPreferences(
                                "abnormal_sync_status",
                                Context.MODE_PRIVATE
                            )
                            // On failure, sync_failed and the pending note's id are stored in the
                            // abnormal_sync_status preferences. The counters in owner.prefs stay
                            // untouched.
                            prefs.edit()
                                .putBoolean("sync_failed", true)
                                .putString("note_id", pendingNote.noteId)
                                .apply()
                            
                            synchronized(QuotaManager.Companion.syncLock) {
                                QuotaManager.Companion.initialized = false
                            }
                        }
                        QuotaManager.Companion.resetListener?.invoke()
                        // Returning here means the pending-note path never calls
                        // updateDeviceQuotaUsage in this method.
                        return contentSyncSuccess
                    }
                    
                    val response = owner.apiService.updateDeviceQuotaUsage(
                        owner.getUserId(),
                        abnormalVoiceSeconds.toInt(),
                        0
                    )

                    // On success the voice counter and the start and end time keys are cleared,
                    // but abnormal_document_used is left as it is.
                    if (response.isSuccessful) {
                        // 同步成功后清零
                        owner.prefs.edit()
                            .putLong("abnormal_voice_used", 0L)
                            .remove("abnormal_start_time")
                            .remove("abnormal_end_time")
                            .apply()
                        synchronized(QuotaManager.Companion.syncLock) {
                            QuotaManager.Companion.initialized = true
                        }
                    } else {
                        // The counters stay in place, so a later call that finds the flag false
                        // can send the same seconds again.
                        Log.e("QuotaManagerV2", "配额同步失败")
                        synchronized(QuotaManager.Companion.syncLock) {
                            QuotaManager.Companion.initialized = false
                        }
                    }
                    QuotaManager.Companion.resetListener?.invoke()
                    return response.isSuccessful
                } else {
                    synchronized(QuotaManager.Companion.syncLock) {
                        QuotaManager.Companion.initialized = true
                    }
                    QuotaManager.Companion.resetListener?.invoke()
                    return true
                }
            } catch (e: Exception) {
                Log.e("QuotaManagerV2", "异常录音配额和内容同步异常", e)
                // Any exception clears the flag and still notifies resetListener before returning
                // false.
                synchronized(QuotaManager.Companion.syncLock) {
                    QuotaManager.Companion.initialized = false
                }
                QuotaManager.Companion.resetListener?.invoke()
                return false
            }
        
    }
}
