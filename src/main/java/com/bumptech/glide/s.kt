package com.bumptech.glide

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.tts.PlaybackTicker
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import app.dialog.QuotaWarningDialog
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 按类型分派的 Runnable：a 选择要执行的任务，b 为任务的目标对象。
 */
class s(target: Any?, type: Int) : Runnable {
    @JvmField
    val a: Int = type

    @JvmField
    val b: Any? = target

    override fun run() {
        when (a) {
            // 把 u_2 实例交给其 c 处理
            0 -> {
                // Left out of the build (README): Glide's shrinker-named u_2 stands nowhere
                // val job = b as u_2
                // job.c.c(job)
            }
            // 循环清理引用队列中的引用，被中断时恢复中断标记后继续
            1 -> {
                // Left out of the build (README): reference.ReferenceCleaner and TrackedReference stand nowhere
                // val thread = b as ReferenceCleaner
                // while (true) {
                //     try {
                //         while (true) {
                //             // remove() blocks until a reference is enqueued, and every enqueued
                //             // reference must be a TrackedReference or the cast throws.
                //             thread.cleanup(thread.queue.remove() as TrackedReference)
                //         }
                //     } catch (e: InterruptedException) {
                //         // The interrupt flag is restored and the outer loop starts again, so this
                //         // case never returns.
                //         Thread.currentThread().interrupt()
                //     }
                // }
            }
            // 每 2 秒轮询一次文档分析状态，超过 5 分钟判定超时
            2 -> {
                val activity = b as DocumentAnalysisProgressActivity
                val id = activity.taskId
                if (id != null) {
                    if (System.currentTimeMillis() - activity.startTime >= 5 * 60 * 1000L) {
                        activity.stopPolling()
                        activity.showFailure("AI分析超时，请稍后从首页查看状态")
                        return
                    } else {
                        activity.lifecycleScope.launch { activity.checkAnalysisStatus(id) }
                    }
                }
                // This re-posts itself on every run except a timed-out one, including while taskId is still null, so
                // polling keeps ticking until the id arrives.
                activity.handler.postDelayed(this, 2000L)
            }
            // 每 3 秒轮询一次转录状态，超过 10 分钟判定超时
            3 -> {
                val activity = b as TextToSpeechProgressActivity
                val id = activity.taskId
                if (id != null) {
                    if (System.currentTimeMillis() - activity.startTime >= 10 * 60 * 1000L) {
                        activity.stopPolling()
                        activity.showFailure("转录超时，请稍后从首页查看状态")
                        return
                    } else {
                        activity.lifecycleScope.launch { activity.checkTaskStatus(id) }
                    }
                }
                activity.handler.postDelayed(this, 3000L)
            }
            // 每秒刷新播放进度，非会员播放过半时停止播放并引导升级
            4 -> PlaybackTicker(b as TextToSpeechResultActivity).run()
            // 按轮询间隔查询语音合成状态；COMMERCIAL 类型满 1 分钟提示一次，超过 5 分钟判定超时
            5 -> {
                val activity = b as TextToSpeechSynthesisProgressActivity
                val id = activity.taskId
                if (id != null) {
                    val now = System.currentTimeMillis()
                    val elapsed = now - activity.startTime

                    // The slow notice appears at most once, and only when voiceType equals
                    // "COMMERCIAL" exactly.
                    if (!activity.slowNoticeShown && elapsed >= 60 * 1000L && activity.voiceType == "COMMERCIAL") {
                        activity.runOnUiThread { activity.showSlowNotice() }
                        activity.slowNoticeShown = true
                    }

                    if (elapsed >= 5 * 60 * 1000L) {
                        activity.stopPolling()
                        activity.timedOut = true
                        activity.runOnUiThread { activity.showTimeout() }
                        return
                    } else {
                        activity.lifecycleScope.launch { activity.checkSynthesisStatus(id) }
                    }
                }
                // The delay comes from pollInterval, so changing that field changes how often this
                // case runs.
                activity.handler.postDelayed(this, activity.pollInterval)
            }
            // 每 3 秒轮询一次录音文件转录状态，超过 10 分钟判定超时
            6 -> {
                val activity = b as RecordingFileProgressActivity
                val id = activity.taskId
                if (id != null) {
                    if (System.currentTimeMillis() - activity.startTime >= 10 * 60 * 1000L) {
                        activity.stopPolling()
                        activity.showFailure("转录超时，请稍后从首页查看状态")
                        return
                    } else {
                        activity.lifecycleScope.launch { activity.checkTranscriptionStatus(id) }
                    }
                }
                activity.handler.postDelayed(this, 3000L)
            }
            // 录音中每秒更新时长，并检查配额预警、配额用尽和最大录音时长
            7 -> {
                // Left out of the build (README): VoiceRecordLiveActivity has no tickCount, accumulatedTime, offsetTime, quota-warning flags, onMinuteElapsed or saveSegments; its view model keeps elapsedLive and listeningLive private and has no session counters or reportMinute; manager.ConfigManager stands as app.config.ConfigManager without getQuotaWarningMinutes or getLimitsConfig
                // val activity = b as VoiceRecordLiveActivity
                // // When recording stops, nothing is re-posted and the one-second loop ends.
                // if (activity.isRecording) {
                //     activity.tickCount++
                //     val currentTime = System.currentTimeMillis()
                //     // Each part is divided separately, so 61500 ms recorded with a 1500 ms offset
                //     // gives 61 - 1 = 60 seconds.
                //     val recordedSeconds = (activity.accumulatedTime + currentTime - activity.startTime) / 1000 -
                //         activity.offsetTime / 1000

                //     // The quota warning check runs once per activity, on the first tick at or
                //     // after 60 recorded seconds.
                //     if (!activity.quotaWarningChecked && recordedSeconds >= 60) {
                //         activity.quotaWarningChecked = true
                //         try {
                //             // Remaining seconds are floored to minutes; for example, 299 seconds
                //             // gives 4 minutes, which triggers the critical dialog.
                //             val remainingMinutes = activity.quotaManager.getQuotaInfo().voiceQuota.remaining / 60
                //             val voiceQuotaWarnInterval = ConfigManager.getInstance(activity).getQuotaWarningMinutes()
                //             if (remainingMinutes > voiceQuotaWarnInterval) {
                //                 activity.lowQuotaWarned = false
                //                 activity.criticalQuotaWarned = false
                //             } else {
                //                 // When remainingMinutes equals the configured threshold and is 5
                //                 // or more, neither dialog is shown.
                //                 if (!activity.lowQuotaWarned && remainingMinutes < voiceQuotaWarnInterval && remainingMinutes >= 5) {
                //                     activity.lowQuotaWarned = true
                //                     QuotaWarningDialog.show(activity, remainingMinutes, false, {}, {
                //                         activity.startActivity(Intent(activity, MembershipActivity::class.java))
                //                     })
                //                 }
                //                 if (!activity.criticalQuotaWarned && remainingMinutes < 5) {
                //                     activity.criticalQuotaWarned = true
                //                     QuotaWarningDialog.show(activity, remainingMinutes, true, {}, {
                //                         activity.startActivity(Intent(activity, MembershipActivity::class.java))
                //                     })
                //                 }
                //             }
                //         } catch (e: Exception) {
                //             Log.e("VoiceRecordLiveActivity", "检查配额预警失败", e)
                //         }
                //     }
                    
                //     try {
                //         val remainingVoiceSeconds = activity.quotaManager.getQuotaInfo().voiceQuota.remaining
                //         // This runs on every tick. isRecording is checked again because the
                //         // warning dialogs above run first in the same tick.
                //         if (remainingVoiceSeconds <= 0L && activity.isRecording) {
                //             Toast.makeText(activity, "配额已用完，录音已自动停止", Toast.LENGTH_LONG).show()
                //             activity.stopRecording()
                //         }
                //     } catch (e: Exception) {
                //         Log.e("VoiceRecordLiveActivity", "检查自动停止失败", e)
                //     }

                //     val now = System.currentTimeMillis()
                //     val startTime = activity.startTime
                //     val elapsedS = (now - startTime) / 1000
                //     val accumulatedTime = activity.accumulatedTime
                //     val duration = (accumulatedTime + now - startTime) / 1000
                //     val localElapsedSeconds = (accumulatedTime + activity.offsetTime + now - startTime) / 1000
                //     // Unlike recordedSeconds, the displayed duration does not subtract offsetTime.
                //     activity.viewModel.elapsedLive.value = duration
                //     activity.updateDuration(duration)

                //     val viewModel = activity.viewModel
                //     val listeningLive = viewModel.listeningLive
                //     Objects.toString(listeningLive.value)
                //     // 识别进行中且有效时长刚好跨过整分钟时触发一次
                //     val minuteReached: Boolean
                //     if (listeningLive.value == true) {
                //         val activeSeconds = System.currentTimeMillis() / 1000 - viewModel.sessionStartSeconds - viewModel.pausedSeconds
                //         val lastReportedSeconds = viewModel.lastReportedSeconds
                //         // This fires only on a tick whose whole-second count is an exact multiple
                //         // of 60 and is above lastReportedSeconds.
                //         if (activeSeconds > 0L && activeSeconds % 60 == 0L && activeSeconds > lastReportedSeconds) {
                //             viewModel.viewModelScope.launch { viewModel.reportMinute(activeSeconds) }
                //             minuteReached = true
                //         } else {
                //             minuteReached = false
                //         }
                //     } else {
                //         minuteReached = false
                //     }

                //     if (minuteReached) {
                //         activity.onMinuteElapsed()
                //         try {
                //             if (activity.isRecording) {
                //                 val currentDuration = (activity.accumulatedTime + System.currentTimeMillis() - activity.startTime) / 1000
                //                 // Without a limits config, the cap is 7200 seconds, which is 120
                //                 // minutes. It is checked only on minute ticks.
                //                 val maxDuration = ConfigManager.getInstance(activity).getLimitsConfig()?.maxRecordingDurationSeconds ?: 7200L
                //                 if (currentDuration >= maxDuration) {
                //                     Toast.makeText(
                //                         activity, 
                //                         "已达到最大录音时长（${maxDuration / 60}分钟），录音已自动停止", 
                //                         Toast.LENGTH_LONG
                //                     ).show()
                //                     activity.stopRecording()
                //                 }
                //             }
                //         } catch (e: Exception) {
                //             Log.e("VoiceRecordLiveActivity", "检查最大录音时长限制失败", e)
                //         }

                //         val segments = activity.viewModel.segments.value
                //         if (!segments.isNullOrEmpty()) {
                //             // The save runs on the IO dispatcher in a new scope that is not tied
                //             // to the activity's lifecycle.
                //             CoroutineScope(Dispatchers.IO).launch {
                //                 activity.saveSegments(segments)
                //             }
                //         }
                //     }
                //     activity.handler.postDelayed(this, 1000L)
                // }
            }
            // 其他情况处理
            else -> {
                // An unknown type runs b only if b is a Runnable. Anything it throws is swallowed.
                try { (b as? Runnable)?.run() } catch (e: Throwable) { e.message }
            }
        }
    }
}
