/*
 * Ends a live recording session. It stops recognition, adds the session's seconds to the quota
 * preferences, and saves the note and updates quota on IO. Then it may upload the audio file, sync
 * quota and note with the server, and open the detail screen. The pair returned by QuotaUpdateTask
 * decides whether any post-stop work runs. Every exit except the skipped-stop one finishes the
 * activity unless navigated is set.
 */
package app.recording

import android.content.Context
import android.util.Log
import app.config.ConfigManager
import app.viewmodel.tasks.StopSkippedResult
import app.voice.RealtimeRecordingUploader
import app.voice.StopRecordingTask
import app.voice.VoiceQuotaSync
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

suspend fun stopRecordingCoroutine(
    activity: VoiceRecordLiveActivity,
    recordingSeconds: Long,
    quotaIdAtStart: Long
): Unit = with(activity) {
    try {
        val stopResult = viewModel.stopRecognition()
        // A skipped stop only resets the three flags and the UI. An exception from stopRecognition
        // is logged and handled like a normal stop.
        if (stopResult is StopSkippedResult) {
            isListening = false
            isPaused = false
            isAutoPaused = false
            // 立即更新UI为录音停止状态
            resetRecordingUi()
            return@with
        }
    } catch (e: Exception) {
        Log.e("VoiceRecordLiveActivity", "调用 viewModel.stopRecording() 时发生异常", e)
    }

    isListening = false
    isPaused = false
    isAutoPaused = false
    
    val prefs = getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
    val totalVoiceUsedCountBefore = prefs.getLong("voice_used", 0L)
    
    val abnormalVoiceUsedCountBefore = prefs.getLong("abnormal_voice_used", 0L)
    val normalVoiceUsedCountBefore = prefs.getLong("normal_voice_used", 0L)

    val pausedSeconds = pausedDuration / 1000
    elapsedSeconds = 0
    pausedDuration = 0L

    // 收集转写文本
    val transcripts = viewModel.transcript.value
    transcripts?.let { list ->
        list.size
        list.joinToString("") { it.text }
    }

    // 累加正常录音时长，并向上取整到整分钟
    val normalVoiceUsed = prefs.getLong("normal_voice_used", 0L) + recordingSeconds
    prefs.edit().putLong("normal_voice_used", normalVoiceUsed).apply()
    // Integer ceiling to a whole minute: 61 gives (60/60+1)*60 = 120, 60 gives (59/60+1)*60 = 60,
    // and 0 stays 0.
    val roundedSeconds = if (normalVoiceUsed > 0L) ((normalVoiceUsed - 1L) / 60 + 1L) * 60 else 0L
    
    // 在后台线程中执行耗时操作
    withContext(Dispatchers.IO) {
        SaveVoiceNoteTask(activity).run()
    }
    
    // 在后台线程中更新配额
    val quotaUpdateResult = withContext(Dispatchers.IO) {
        QuotaUpdateTask(activity, transcripts).run()
    }
    
    val (needsReset, localNote) = quotaUpdateResult
    // Without the reset flag or a note, only StopRecordingTask runs, using the quota id captured
    // at start.
    if (!needsReset || localNote == null) {
        withContext(Dispatchers.IO) {
            StopRecordingTask(quotaManager, quotaIdAtStart).stop()
        }
        if (!navigated) {
            finish()
        }
        return@with
    }
    
    // 处理OSS上传（录音停止）
    var ossUrl: String? = null
    val recorderInstance = recorder
    
    // If the recorder yields no existing file, ossUrl stays null and the sync below still runs,
    // just without a URL.
    if (ossUploading && recorderInstance != null) {
        try {
            val audioFile = recorderInstance.stopRecording()
            if (audioFile != null && audioFile.exists()) {
                val localPath = audioFile.absolutePath
                
                // 上传到OSS
                val configManager = KoinJavaComponent.get<ConfigManager>(ConfigManager::class.java)
                ossUrl = withContext(Dispatchers.IO) {
                    RealtimeRecordingUploader(this@with, configManager, localNote.noteId).upload()
                }
                
                if (ossUrl != null) {
                    withContext(Dispatchers.IO) {
                        UploadVoiceTask(this@with, localPath, localNote).run()
                    }
                    // 上传成功，ossUrl 在后面的同步逻辑中使用
                } else {
                    // 上传失败，跳转到详情页
                    Log.e("VoiceRecordLiveActivity", "实时录音文件上传OSS失败，跳转到开始分析保存页面")
                    // A null upload result opens the detail screen with FAILED and finishes the
                    // activity even when navigated is set. The finally block still clears the
                    // recorder.
                    startActivity(createDetailIntent(localNote.noteId, localNote.scenario, "FAILED"))
                    finish()
                    return@with
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceRecordLiveActivity", "上传实时录音文件到OSS异常", e)
            // 上传异常，保存本地路径
            try {
                // The recorder has not been cleared yet, because finally runs later, so it is
                // asked again for its file to store the local path.
                val audioFile = recorder?.stopRecording()
                if (audioFile != null && audioFile.exists()) {
                    val localPath = audioFile.absolutePath
                    withContext(Dispatchers.IO) {
                        SaveLocalPathTask2(this@with, localPath, localNote).run()
                    }
                }
            } catch (e: Exception) {
                Log.e("VoiceRecordLiveActivity", "保存本地文件路径失败", e)
            }
        } finally {
            // 清理资源
            recorder = null
            ossUploading = false
        }
    }

    // 在后台线程中同步改动到服务器（包括OSS URL）
    val syncSuccess = withContext(Dispatchers.IO) {
        // Sends the minute-rounded total and any uploaded URL along with the note. The Boolean
        // result drives the caching, retry, quota reset and navigation below.
        VoiceQuotaSync(roundedSeconds, quotaManager, localNote, ossUrl).sync()
    }
    
    // 清理OSS上传缓存（如果同步成功）
    if (syncSuccess && ossUrl != null) {
        try {
            val prefsPath = getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
            val cacheKey = "oss_url_${localNote?.noteId}"
            if (prefsPath.contains(cacheKey)) {
                prefsPath.edit().remove(cacheKey).apply()
            }
        } catch (e: Exception) {
            // 缓存清理失败不影响后续流程
        }
    } else if (!syncSuccess && ossUrl != null) {
        // 同步失败，保留缓存用于后续重试
        try {
            val prefsPath = getSharedPreferences("oss_upload_cache", Context.MODE_PRIVATE)
            val cacheKey = "oss_url_${localNote?.noteId}"
            prefsPath.edit()
                .putString(cacheKey, ossUrl)
                .apply()
        } catch (e: Exception) {
            // 缓存保存失败不影响后续流程
        }
    }

    // 如果同步失败，在后台线程中重试
    if (!syncSuccess) {
        withContext(Dispatchers.IO) {
            RetryNoteSyncTask(activity, localNote).run()
        }
        Log.e("VoiceRecordLiveActivity", "配额和录音内容同步失败")
    }
    
    // 同步成功后，清零异常额度计数
    if (syncSuccess) {
        // 更新 SharedPreferences
        prefs.edit()
            .putLong("abnormal_voice_used", 0L)
            .remove("abnormal_voice_used_last_update_time")
            .apply()

        // 在后台线程中执行
        withContext(Dispatchers.IO) {
            ResetAbnormalQuotaTask(activity, localNote).run()
        }
        
        // 设置刷新标志，让列表页面刷新
        getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("needs_refresh", true)
            .apply()
            
        // 跳转页面
        if (!navigated) {
            // The detail screen gets a null status on success and FAILED otherwise.
            startActivity(createDetailIntent(localNote.noteId, localNote.scenario, null))
        }
    } else {
        // 同步失败，传递状态为FAILED
        if (!navigated) {
            startActivity(createDetailIntent(localNote.noteId, localNote.scenario, "FAILED"))
        }
    }

    if (!navigated) {
        finish()
    }
}
