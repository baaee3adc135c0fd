/*
 * Handles speech-recognition callbacks for VoiceRecordLiveViewModel: kind 0 takes a
 * RecognitionResult, and any other kind posts a warning string to warningLive. Every result
 * refreshes lastActivityTime and the pending text. Only final results become a
 * TranscriptionSegment with a resolved speaker name, an estimated end time and a snowflake-style
 * id. Each new segment is appended to transcriptList and, when realtime checking is on, passed to
 * appendText for content checks. The id generator is a lazily created shared instance whose
 * machine id is kept in the snowflake_id preferences.
 */
package app.viewmodel.tasks

import android.app.Application
import android.provider.Settings
import android.util.Log
import app.voice.SnowflakeIdGenerator
import com.solvenia.vv.service.RecognitionResult
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import java.util.UUID
import kotlin.jvm.internal.Lambda

internal class TranscriptionResultHandler(
    val viewModel: VoiceRecordLiveViewModel,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                val value = input as RecognitionResult
                viewModel.lastActivityTime = System.currentTimeMillis()
                viewModel.pendingTextLive.value = value.text
                if (value.isFinal) {
                    val currentNoteId = viewModel.sessionManager.getCurrentNoteId()
                    // A speaker name saved for this note and speaker id overrides the recognizer's
                    // name; a missing note id or a read failure falls back to the recognizer's
                    // name.
                    val priorSpeakerName = if (currentNoteId != null) {
                        try {
                            viewModel.sessionManager.preferences.getString("speaker_note_${currentNoteId}_${value.speakerId}", null)
                        } catch (e: Exception) {
                            Log.e("TranscriptionManager", "获取说话人备注失败", e)
                            null
                        }
                    } else {
                        null
                    }

                    val resolvedSpeakerName = priorSpeakerName ?: value.speakerName
                    // Duration is estimated at 0.2 s per character and truncated: 12 characters
                    // give 2.4, stored as 2, and 4 characters give 0.
                    val segmentDurationSec = (value.text.length * 0.2).toLong()
                    val application = viewModel.getApplication<Application>()
                    // Checked again inside synchronized so that only one thread creates and stores
                    // the instance.
                    val idGenerator = SnowflakeIdGenerator.instance ?: synchronized(SnowflakeIdGenerator) {
                        SnowflakeIdGenerator.instance ?: run {
                            val sharedPreferences = application.getSharedPreferences("snowflake_id", 0)
                            var machineId = sharedPreferences.getLong("machine_id", -1L)
                            // A stored id outside 0..999, including the -1 default, is regenerated
                            // and saved.
                            if (machineId < 0L || machineId > 999L) {
                                // 机器号取自 android_id 的哈希，缺失时用随机 UUID
                                val androidId = Settings.Secure.getString(application.contentResolver, "android_id")
                                    ?: UUID.randomUUID().toString()
                                // Masking clears the sign bit, so the remainder is 0..999, which
                                // fits in the 10 bits between the shift by 12 and the shift by 22.
                                machineId = (androidId.hashCode().toLong() and 0x7fffffffL) % 1000
                                sharedPreferences.edit().putLong("machine_id", machineId).apply()
                            }
                            SnowflakeIdGenerator(machineId).also { SnowflakeIdGenerator.instance = it }
                        }
                    }
                    val nextId = synchronized(idGenerator) {
                        var currentTimeMillis = System.currentTimeMillis()
                        val lastTimestamp = idGenerator.lastTimestamp
                        // If the clock has moved back, the thread sleeps for the gap once and
                        // throws if the time is still behind.
                        if (currentTimeMillis < lastTimestamp) {
                            Thread.sleep(lastTimestamp - currentTimeMillis)
                            currentTimeMillis = System.currentTimeMillis()
                            if (currentTimeMillis < idGenerator.lastTimestamp) {
                                throw RuntimeException("时钟回拨严重，无法生成ID")
                            }
                        }
                        val previousTimestamp = idGenerator.lastTimestamp
                        if (currentTimeMillis == previousTimestamp) {
                            // The sequence wraps within 12 bits: 4095 plus one masks to 0, which
                            // makes the loop below spin until the next millisecond.
                            idGenerator.sequence = (idGenerator.sequence + 1L) and 0xfffL
                            if (idGenerator.sequence == 0L) {
                                // 同一毫秒内序列号用尽，等待下一毫秒
                                currentTimeMillis = System.currentTimeMillis()
                                while (currentTimeMillis <= previousTimestamp) {
                                    currentTimeMillis = System.currentTimeMillis()
                                }
                            }
                        } else {
                            // A new millisecond restarts the sequence at 0.
                            idGenerator.sequence = 0L
                        }
                        idGenerator.lastTimestamp = currentTimeMillis
                        // 时间戳差值 | 机器号 | 序列号
                        ((currentTimeMillis - 1704067200000L) shl 22) or (idGenerator.machineId shl 12) or idGenerator.sequence
                    }

                    val segment = TranscriptionSegment(
                        id = nextId,
                        speakerId = value.speakerId,
                        speakerName = resolvedSpeakerName,
                        speakerColor = value.speakerColor,
                        text = value.text,
                        startTimeSec = value.startTime,
                        endTimeSec = value.startTime + segmentDurationSec,
                        confidence = value.confidence
                    )

                    // Copies into a new list so the LiveData receives a fresh instance rather than
                    // a mutated one.
                    val updatedList = viewModel.transcriptList.value?.toMutableList() ?: mutableListOf()
                    updatedList.add(segment)
                    viewModel.transcriptList.value = updatedList
                    val safeText = segment.text
                    val segmentCount = updatedList.size

                    if (viewModel.realtimeCheckEnabled) {
                        try {
                            viewModel.appendText(value.text)
                        } catch (audit: Exception) {
                            android.util.Log.e("VoiceRecordLiveViewModel", "onFinalTextForContentSecurity 调用异常: ${audit.message}", audit, )
                        }
                    }
                }
            }
            else -> viewModel.warningLive.value = input as String
        }
    }

}
