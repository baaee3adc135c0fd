/*
 * Finishes saving a recording from the result screen. It loads the local transcription, fills a
 * blank title, uploads realtime audio when needed, syncs usage and the note, then starts
 * transcription and switches the screen to its result view. Disk and network steps run on
 * Dispatchers.IO, while toasts and view changes run in the caller's context. Each failure path
 * shows a toast and re-enables Save and Back so the user can retry. An upload URL from a failed
 * sync is kept in oss_upload_cache for the next attempt to reuse.
 */
package app.recording

import android.content.Context
import android.view.View
import android.widget.Toast
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import app.voice.RealtimeRecordingUploader
import app.voice.VoiceQuotaSync
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存转写数据并同步配额，成功后刷新结果页面
 */
class SaveRecordingResultTask(private val activity: RecordingFileResultActivity) {

    suspend fun run() {
        try {
            val localNote = withContext(Dispatchers.IO) {
                FetchTranscriptionLambda(activity).run()
            } ?: run {
                Toast.makeText(activity, "本地数据不存在", Toast.LENGTH_SHORT).show()
                activity.binding.btnSave.isEnabled = true
                activity.binding.btnSave.text = "保存"
                activity.binding.btnBack.isEnabled = true
                return
            }

            // 确保标题不为空
            var effectiveLocalNote = localNote
            // A blank title is replaced only when the note loaded by id has a non-blank one. If
            // that note is null or also untitled, the title stays blank.
            if (effectiveLocalNote.title.isBlank()) {
                val existingNote = withContext(Dispatchers.IO) {
                    NoteByIdLoader2(activity).load()
                }
                if (existingNote != null && existingNote.title.isNotBlank()) {
                    effectiveLocalNote = effectiveLocalNote.copy(title = existingNote.title)
                    withContext(Dispatchers.IO) {
                        // The stored title is updated from the original localNote together with
                        // the existing note, while the in-memory copy above already carries the
                        // new title.
                        UpdateVoiceNoteTitle(activity, localNote, existingNote).update()
                    }
                }
            }

            // 实时录音：上传 OSS + 获取 URL
            var ossVoiceUrl: String? = null
            if (activity.recordingType == "REALTIME") {
                // noteId must be non-null here. A null throws and ends in the outer catch, which
                // restores the buttons.
                val voiceExists = com.bumptech.glide.f_2.t(activity, activity.noteId!!)
                // When this is false, ossVoiceUrl stays null and the sync below runs without an
                // upload URL.
                val needRealtimeUpload = voiceExists && AuthTokenStore.getInstance(activity).isLoggedIn()

                if (needRealtimeUpload) {
                    val lastOssUrl = activity.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                        .getString("oss_url_${activity.noteId}", null)

                    // A URL cached by an earlier failed sync is reused instead of uploading again.
                    ossVoiceUrl = if (!lastOssUrl.isNullOrBlank()) {
                        lastOssUrl
                    } else {
                        val configManager = activity.configManager
                        withContext(Dispatchers.IO) {
                            RealtimeRecordingUploader(activity, configManager, activity.noteId!!).upload()
                        }
                    }

                    // A null upload result stops the save before any quota is synced.
                    if (ossVoiceUrl == null) {
                        android.util.Log.e("RecordingFileResult", "[结果页面] OSS上传失败，需要重试")
                        Toast.makeText(activity, "文件上传失败，请重试", Toast.LENGTH_SHORT).show()
                        activity.binding.btnSave.isEnabled = true
                        activity.binding.btnSave.text = "保存"
                        activity.binding.btnBack.isEnabled = true
                        return
                    }
                }
            }

            // 配额同步：计算语音时长
            val quotaPrefs = activity.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
            val voiceUsedSeconds = quotaPrefs.getLong("normal_voice_used", 0L).let { usedSeconds ->
                if (usedSeconds > 0) {
                    // Recorded seconds are rounded up to whole minutes: 61 s gives (60/60)+1 = 2
                    // minutes, so 120; 60 s gives (59/60)+1 = 1 minute, so 60.
                    val minutes = (usedSeconds - 1) / 60 + 1
                    (minutes * 60).toInt()
                } else {
                    // With no recorded usage, the note's end minus start in milliseconds is
                    // truncated to seconds: 90500 ms gives 90. A missing timestamp gives 0.
                    val durationMs = if (effectiveLocalNote.startTime != null && effectiveLocalNote.endTime != null) {
                        effectiveLocalNote.endTime!! - effectiveLocalNote.startTime!!
                    } else 0L
                    (durationMs / 1000).toInt()
                }
            }

            val quotaManager = QuotaManager(activity)
            val syncSuccess = withContext(Dispatchers.IO) {
                VoiceQuotaSync(voiceUsedSeconds.toLong(), quotaManager, effectiveLocalNote, ossVoiceUrl).sync()
            }

            // 同步结果处理
            if (syncSuccess && ossVoiceUrl != null) {
                // After a successful sync the cached URL is no longer needed, so the key is
                // removed if present.
                try {
                    val sp = activity.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                    val key = "oss_url_${activity.noteId}"
                    if (sp.contains(key)) {
                        sp.edit().remove(key).apply()
                    }
                } catch (e: Exception) {
                    // 缓存处理失败不影响保存流程
                }
            } else if (!syncSuccess && ossVoiceUrl != null) {
                try {
                    activity.getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
                        .edit()
                        .putString("oss_url_${activity.noteId}", ossVoiceUrl)
                        .apply()
                } catch (e: Exception) {
                    // 缓存处理失败不影响保存流程
                }
            }

            // Returning here skips the reset of abnormal_voice_used below, so that reset happens
            // only after a successful sync.
            if (!syncSuccess) {
                android.util.Log.e("RecordingFileResult", "[结果页面] 配额和录音内容同步失败: noteId=${activity.noteId}")
                Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
                activity.binding.btnSave.isEnabled = true
                activity.binding.btnSave.text = "保存"
                activity.binding.btnBack.isEnabled = true
                return
            }

            // 清除异常状态
            quotaPrefs.edit()
                .putLong("abnormal_voice_used", 0L)
                .remove("abnormal_voice_used_last_update_time")
                .apply()

            run {
                withContext(Dispatchers.IO) {
                    // This runs after sync has succeeded and the usage counters were reset. An
                    // exception here still reaches the outer catch and shows the error toast.
                    StartTranscriptionJob(activity).invoke()
                }
            }

            // 设置刷新标记
            val prefs = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            // The refresh flag is written before the success toast and the view changes.
            prefs.edit().putBoolean("needs_refresh", true).apply()

            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show()

            // 更新UI (as synced: the toggle and actions follow the cleared status, and back works again)
            activity.syncStatus = null
            activity.binding.btnBack.isEnabled = true
            activity.binding.layoutSaveBar.visibility = View.GONE
            activity.binding.layoutResultContent.visibility = View.VISIBLE
            activity.binding.layoutResultActions.visibility = View.VISIBLE
            activity.hideSyncBanner()
            activity.updateSpeakerToggle()
            activity.updateActionButtons()

            // The note is reloaded here only when speaker display is off.
            if (!activity.speakerDisplayEnabled) {
                activity.reloadNote()
            }
        } catch (e: Exception) {
            // Any exception in the steps above re-enables Save and Back, the same as the early
            // returns.
            android.util.Log.e("RecordingFileResult", "[结果页面] 重试保存异常: noteId=${activity.noteId}", e)
            Toast.makeText(activity, "保存异常: ${e.message}", Toast.LENGTH_SHORT).show()
            activity.binding.btnSave.isEnabled = true
            activity.binding.btnSave.text = "保存"
            activity.binding.btnBack.isEnabled = true
        }
    }
}
