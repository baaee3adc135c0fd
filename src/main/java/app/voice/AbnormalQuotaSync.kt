/*
 * Reports an abnormal voice-quota count, kept in the quota preferences, to the server, and
 * attaches a matching voice note when one can be found. sync picks the note from a stored note id,
 * the newest pending local voice note, or the latest record. It fills missing start and end times
 * from preferences, uploads the recording or reuses a cached upload URL, and posts one
 * TranscriptionSyncRequest. On success it updates the notes table, marks transcription complete,
 * clears the counters and refreshes quota. On failure it caches the upload URL for the next
 * attempt. isLoggedIn gates the upload on a stored flag and an unexpired token time.
 */
package app.voice

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.bumptech.glide.f_2
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.api.TranscriptionSyncRequest
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Holds no state of its own; preferences, the API service, the user id and the quota repository
 * are all reached through quotaManager.
 */
class AbnormalQuotaSync(private val quotaManager: QuotaManager) {

    /**
     * 从 SharedPreferences 读取异常配额，携带录音内容同步到服务端
     */
    suspend fun sync(): Boolean {
        val context = quotaManager.context
        try {
            val abnormalVoiceUsed = quotaManager.prefs.getLong("abnormal_voice_used", 0)
            // A zero or negative count means there is nothing to report, so sync returns success
            // without any network call.
            if (abnormalVoiceUsed <= 0) return true

            val repository = TranscriptionManager.getInstance(context)

            // 优先通过状态文件中的 noteId 查找具体笔记
            var abnormalNote: LocalVoiceNoteEntity? = null
            val syncPrefs = context.getSharedPreferences("abnormal_sync_status", Context.MODE_PRIVATE)
            val targetNoteId = syncPrefs.getString("note_id", null)
            
            // A stored note id takes precedence; if looking it up returns null, no fallback search
            // runs and the quota-only branch below is taken.
            if (targetNoteId != null) {
                abnormalNote = repository.getNoteRecord(targetNoteId)
            } else {
                val pendingNotes = QuickNoteDatabase.getDatabase(context).localVoiceNoteDao().getPendingSyncNotes()
                abnormalNote = if (pendingNotes.isNotEmpty()) {
                    // Among pending notes the one with the greatest lastUpdatedAt wins; for
                    // example, notes updated at 1000 and 2500 yield the one at 2500.
                    pendingNotes.maxByOrNull { it.lastUpdatedAt }
                } else {
                    // 没有待同步的笔记时，取最近的一条笔记记录
                    repository.getLatestNoteRecord()
                }
            }
            
            // 如果找到了笔记，从 SharedPreferences 补充时间信息（如果缺失）
            if (abnormalNote != null) {
                val abnormalStartTime = quotaManager.prefs.getLong("abnormal_start_time", 0L)
                val abnormalEndTime = quotaManager.prefs.getLong("abnormal_end_time", 0L)
                
                var needUpdate = false
                var updatedStartTime = abnormalNote.startTime
                var updatedEndTime = abnormalNote.endTime
                
                // Preference times fill only fields that are null on the note, and only when the
                // stored value is positive, since the 0 default means no time was recorded.
                if (abnormalNote.startTime == null && abnormalStartTime > 0) {
                    updatedStartTime = abnormalStartTime
                    needUpdate = true
                }
                if (abnormalNote.endTime == null && abnormalEndTime > 0) {
                    updatedEndTime = abnormalEndTime
                    needUpdate = true
                }
                
                if (needUpdate) {
                    val updatedNote = abnormalNote.copy(startTime = updatedStartTime, endTime = updatedEndTime)
                    try {
                        withContext(Dispatchers.IO) {
                            repository.updateNoteRecord(updatedNote)
                        }
                        // The reference is replaced only after the write succeeds, so a failed
                        // database update leaves the request below using the note's original
                        // times.
                        abnormalNote = updatedNote // 更新引用后续使用
                    } catch (dbError: Exception) {
                        Log.e("QuotaManagerV2", "更新本地数据库时间字段失败", dbError)
                    }
                }
            }

            // With no note, only the seconds count is sent, with zero documents; the preference
            // counters are not cleared on this path, so the same count is still there for a later
            // call.
            if (abnormalNote == null) {
                // 找不到笔记，仅更新配额
                val response = quotaManager.apiService.updateDeviceQuotaUsage(
                    quotaManager.getUserId(),
                    abnormalVoiceUsed.toInt(),
                    0
                )
                return response.isSuccessful
            }

            // 计算起止时间（截断到整秒的毫秒值）
            val abnormalEndTime2 = quotaManager.prefs.getLong("abnormal_end_time", 0L)
            val lastUpdateTime = quotaManager.prefs.getLong("abnormal_voice_used_last_update_time", 0L)
            
            // End time priority: the note's own end time, then the stored abnormal end time, then
            // the time the counter was last updated, otherwise null.
            val effectiveEndTime = when {
                abnormalNote.endTime != null -> abnormalNote.endTime
                abnormalEndTime2 > 0 -> abnormalEndTime2
                lastUpdateTime > 0 -> lastUpdateTime
                else -> null
            }
            // Both bounds are cut to whole seconds by integer division; for example 12345678 ms
            // becomes 12345000 ms.
            val startMs = abnormalNote.startTime?.let { st -> (st / 1000) * 1000 }
            val endMs = effectiveEndTime?.let { et -> (et / 1000) * 1000 }

            // 触发转写（携带音频和转写结果，提交到服务端）
            val apiService = KoinJavaComponent.get<QuickNoteApiService>(QuickNoteApiService::class.java)
            
            // 1. 准备录音文件路径
            var localSourceFilePath: String? = null
            var ossUrl: String? = null
            val hasLocalFile = f_2.t(context, abnormalNote.noteId)
            
            // Upload work happens only when f_2.t returns true for the note id and the login check
            // passes; otherwise ossUrl stays null and the request goes out without a file URL.
            if (hasLocalFile && isLoggedIn(context)) {
                // 检查 SharedPreferences 是否已有 OSS URL（配额同步失败时会缓存）
                val ossUrlCachePrefs = context.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                val cachedOssUrl = ossUrlCachePrefs.getString("oss_url_${abnormalNote.noteId}", null)
                
                // A URL cached by an earlier failed sync for this note id is reused instead of
                // uploading again.
                if (cachedOssUrl != null && cachedOssUrl.isNotBlank()) {
                    ossUrl = cachedOssUrl
                } else {
                    // 使用 RealtimeRecordingUploader 上传录音到 OSS
                    val loadVoiceNoteTask = RealtimeRecordingUploader(context, quotaManager.quotaRepository, abnormalNote.noteId)
                    ossUrl = withContext(Dispatchers.IO) {
                        loadVoiceNoteTask.upload()
                    }
                    
                    // A null upload result ends the sync before any request is sent, leaving
                    // counters and caches unchanged.
                    if (ossUrl == null) {
                        Log.e("QuotaManagerV2", "异常配额同步时实时录音文件上传OSS失败，需要跳转到开始分析保存页面")
                        return false
                    }
                }

                try {
                    // The recordings directory is created if missing so the expected file path can
                    // be resolved.
                    val recordingsDir = File(context.getExternalFilesDir(null), "recordings")
                    if (!recordingsDir.exists()) {
                        recordingsDir.mkdirs()
                    }
                    val audioFileName = "realtime_recording_${abnormalNote.noteId}.m4a"
                    val audioFile = File(recordingsDir, audioFileName)
                    localSourceFilePath = audioFile.absolutePath

                    // 如果本地文件存在，保存其路径
                    if (File(localSourceFilePath).exists()) {
                        try {
                            val database = QuickNoteDatabase.getDatabase(context)
                            val noteDao = database.noteDao()
                            // The path is stored on the notes row only when the file exists; a
                            // database failure here is logged and the sync continues.
                            noteDao.updateLocalSourceFilePath(localSourceFilePath, abnormalNote.noteId)
                        } catch (dbError: Exception) {
                            Log.e("QuotaManagerV2", "异常配额同步时保存本地文件路径失败", dbError)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("QuotaManagerV2", "同步异常录音配额失败", e)
                    // Any other exception while resolving the path fails the whole sync, unlike
                    // the logged-only database error above.
                    return false
                }
            }
            
            // 2. 提交配额、转写结果和OSS地址
            val request = TranscriptionSyncRequest(
                userId = quotaManager.getUserId().toLongOrNull(),
                voiceSeconds = abnormalVoiceUsed.toInt(),
                documentCount = 0,
                noteId = abnormalNote.noteId,
                title = abnormalNote.title,
                scenario = abnormalNote.scenario,  // 传递笔记的场景类型
                transcriptionJson = abnormalNote.transcriptionJson,
                deviceId = abnormalNote.userId,
                startTime = startMs,
                endTime = endMs,
                ossFileUrl = ossUrl
            )
            // The request carries the seconds count, a documentCount of 0, the note's fields, and
            // a deviceId taken from the note's userId; a user id that is not numeric is sent as
            // null.
            val syncResponse = apiService.updateDeviceQuotaUsageWithTranscription(request)
            
            if (syncResponse.isSuccessful) {
                val apiResponse = syncResponse.body()
                
                // Success needs both an HTTP success status and a body whose isSuccess is true; a
                // successful status with a missing or failing body falls through to the failure
                // path.
                if (apiResponse != null && apiResponse.isSuccess()) {
                    // 上传成功，清除OSS URL缓存
                    try {
                        val ossUrlCachePrefs = context.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                        val cacheKey = "oss_url_${abnormalNote.noteId}"
                        if (ossUrlCachePrefs.contains(cacheKey)) {
                            ossUrlCachePrefs.edit().remove(cacheKey).apply()
                        }
                    } catch (e: Exception) {
                        // 清理失败不影响主流程
                    }
                    
                    // 更新本地 notes 表
                    try {
                        val database = QuickNoteDatabase.getDatabase(context)
                        val noteDao = database.noteDao()
                        
                        // 查找现有笔记或创建新笔记
                        val existingNote = noteDao.getNoteById(abnormalNote.noteId)
                        // 优先使用本地记录的结束时间
                        val finalEndTime = abnormalNote.endTime ?: endMs
                        // The notes row is keyed by the voice note id: an existing row is updated
                        // with VOICE type and the new times, otherwise a new empty-content row is
                        // inserted.
                        if (existingNote != null) {
                            val updatedNote = existingNote.copy(
                                title = abnormalNote.title,
                                type = "VOICE",
                                updatedAt = abnormalNote.lastUpdatedAt,
                                scenario = abnormalNote.scenario,
                                startTime = startMs,
                                endTime = finalEndTime
                            )
                            noteDao.updateNote(updatedNote)
                        } else {
                            // 创建新笔记
                            val newNote = NoteEntity(
                                id = abnormalNote.noteId,
                                title = abnormalNote.title,
                                content = "",
                                type = "VOICE",
                                tags = listOf<String>(),
                                createdAt = abnormalNote.createdAt,
                                updatedAt = abnormalNote.lastUpdatedAt,
                                scenario = abnormalNote.scenario,
                                startTime = startMs,
                                endTime = finalEndTime
                            )
                            noteDao.insertNote(newNote)
                        }
                    } catch (dbError: Exception) {
                        Log.e("QuotaManagerV2", "更新notes表失败", dbError)
                    }
                    
                    // 更新isTranscriptionComplete字段为true
                    try {
                        val database = QuickNoteDatabase.getDatabase(context)
                        val localVoiceNoteDao = database.localVoiceNoteDao()
                        // Marks transcription complete on the local voice note; a failure here is
                        // logged and does not undo the server-side success.
                        localVoiceNoteDao.updateTranscriptionComplete(abnormalNote.noteId, true)
                    } catch (updateError: Exception) {
                        Log.e("QuotaManagerV2", "更新isTranscriptionComplete失败", updateError)
                    }
                    
                    // 清除配额计数和异常录音时间
                    quotaManager.prefs.edit()
                        .putLong("abnormal_voice_used", 0)
                        .putLong("normal_voice_used", 0)
                        .remove("abnormal_voice_used_last_update_time")
                        .remove("abnormal_start_time")
                        .remove("abnormal_end_time")
                        .apply()
                    
                    // 确保本地笔记记录包含结束时间（如果之前缺失）
                    if (endMs != null && abnormalNote.endTime == null) {
                        // Runs only when the end time came from preferences rather than the note,
                        // writing the truncated value back to the local record.
                        val finalNote = abnormalNote.copy(endTime = endMs)
                        withContext(Dispatchers.IO) {
                            repository.updateNoteRecord(finalNote)
                        }
                    }
                    
                    // 将笔记标记为成功
                    repository.updateNoteTitle(abnormalNote.noteId, "SUCCESS")
                    
                    // 设置刷新标志
                    val refreshPrefs = context.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                    // Sets needs_refresh in refresh_flags; the quota manager then records a
                    // successful sync and fetches remote quota before true is returned.
                    refreshPrefs.edit().putBoolean("needs_refresh", true).apply()
                    
                    // 同步配额状态（成功）
                    quotaManager.syncQuota(true)
                    // 再获取远程配额
                    quotaManager.fetchRemoteQuota()

                    return true
                }
            }
            
            // 记录同步失败
            val responseBody = syncResponse.body()
            // Logs both the HTTP status and the body's code, which is null when the body is
            // missing.
            Log.e("QuotaManagerV2", "配额和内容同步失败: response.code=${syncResponse.code()}, apiResponse.code=${responseBody?.code}")
            
            // 配额同步失败时，缓存OSS URL以便下次重试时复用
            if (ossUrl != null && ossUrl.isNotBlank()) {
                try {
                    val ossUrlCachePrefs = context.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                    ossUrlCachePrefs.edit().putString("oss_url_${abnormalNote.noteId}", ossUrl).apply()
                } catch (e: Exception) {
                    // 保存失败不影响主流程
                }
            }
            
            // 同步失败时将笔记标记为失败
            repository.updateNoteTitle(abnormalNote.noteId, "FAILED")
            
            // 同步配额状态（失败）
            quotaManager.syncQuota(false)
            
            // The abnormal counters are still set at this point, so a later sync resends the same
            // count.
            return false
            
        } catch (e: Exception) {
            // Any uncaught exception, including network errors from the API calls, is logged and
            // reported as false; counters cleared earlier on the success path stay cleared.
            Log.e("QuotaManagerV2", "同步异常录音配额失败", e)
            return false
        }
    }

    /**
     * 检查登录状态
     */
    private fun isLoggedIn(context: Context): Boolean {
        // Opens the encrypted preferences with an AES256 master key; if creating them throws,
        // plain preferences with the same name are read instead.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val encryptedSharedPreferences = try {
            EncryptedSharedPreferences.create(
                "quicknote_secure_prefs",
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            context.getSharedPreferences("quicknote_secure_prefs", Context.MODE_PRIVATE)
        }
        
        val isLoggedIn = encryptedSharedPreferences.getBoolean("is_logged_in", false)
        val tokenExpireTime = encryptedSharedPreferences.getLong("token_expire_time", 0L)
        // Logged in only when the flag is true and the current time has not passed the token
        // expiry; a missing expiry reads as 0, so the check then fails.
        return isLoggedIn && System.currentTimeMillis() <= tokenExpireTime
    }
}
