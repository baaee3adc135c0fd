/*
 * Creates or refreshes the local voice note record for a note id. It resolves the title and
 * scenario from the passed-in hints and from two stored sources, and obtains a persisted device
 * id. It then updates the existing row or inserts a new one with an empty transcription array.
 * Errors are logged inside the catch.
 */
package app.voice

import android.content.Context
import android.provider.Settings
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import java.util.UUID

/**
 * 录音文件笔记初始化
 */
class VoiceNoteInitializer(
    private val repository: TranscriptionManager,
    private val noteId: String,
    private val titleHint: String?,
    private val scenario: String?,
    private val fromVideoExtract: Boolean
) {
    fun initialize(): Int {
        return try {
            val existingNote = repository.noteDao.getNoteByNoteId(noteId)
            // 也检查 QuickNoteDao 中的记录（可能 title 已经保存）
            val quickNoteEntity = repository.database.noteDao().getNoteById(noteId)
        
            // 优先使用 repository.noteDao 中的 title，如果为空则使用 QuickNoteDao 中的
            // 重要：如果传入的 title 为空，优先使用数据库中的 title，避免清空已有 title
            val finalTitle = if (existingNote != null) {
                // With an existing row and a blank hint, the stored title is used first, then the
                // other DAO's title, then an empty string; a non-blank hint replaces it.
                if (titleHint.isNullOrBlank()) {
                    // 传入的 title 为空，使用数据库中的 title（可能是 QuickNoteDao 中的或 repository.noteDao 中的）
                    existingNote.title.takeIf { it.isNotBlank() } ?: quickNoteEntity?.title ?: ""
                } else {
                    // 传入的 title 不为空，使用传入的值
                    titleHint
                }
            } else {
                // existingNote 不存在，使用传入的非空 title 或 QuickNoteDao 中的 title
                titleHint?.takeIf { it.isNotBlank() } ?: quickNoteEntity?.title ?: ""
            }
        
            // Scenario prefers the passed value, then the other DAO's entity, then the existing
            // row, so a non-null scenario argument, even an empty one, overrides stored values.
            val finalScenario = scenario
                ?: quickNoteEntity?.scenario
                ?: existingNote?.scenario
                ?: ""
        
            // 复用已有的 deviceId
            val prefs = repository.context.getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE)
            var deviceId = prefs.getString("device_id", null)
            // The device id is read from prefs, or else taken from ANDROID_ID or a random UUID and
            // stored, so later calls reuse the same value; it becomes the note's userId.
            if (deviceId == null) {
                // 尝试从系统获取设备ID或生成新的设备ID
                deviceId = Settings.Secure.getString(
                    repository.context.contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: UUID.randomUUID().toString()
                // 保存设备ID到 SharedPreferences
                prefs.edit().putString("device_id", deviceId).apply()
            }
        
            val now = System.currentTimeMillis()
            var savedCount = if (existingNote != null) {
                // A stored non-blank title is kept when finalTitle is blank, so stored "A" with
                // finalTitle "" stays "A". fromVideoExtract is ORed, so once true it is never
                // cleared by a later false.
                val updated = existingNote.copy(
                    // finalTitle 为空而已有 title 不为空时，保持 existingNote 的 title 不变
                    title = if (finalTitle.isBlank() && existingNote.title.isNotBlank()) existingNote.title else finalTitle,
                    scenario = finalScenario,
                    lastUpdatedAt = now,
                    userId = deviceId,
                    fromVideoExtract = existingNote.fromVideoExtract || fromVideoExtract  // 保持已有的 fromVideoExtract 标记，如果新传入为 true 则更新为 true
                )
                repository.noteDao.update(updated)
                android.util.Log.d("TranscriptionManager", "更新录音文件笔记记录: noteId=$noteId, title=${updated.title} (原有=${existingNote.title}, 传入=$titleHint, finalTitle=$finalTitle)")
            } else {
                // Arguments are positional, so they must follow the entity constructor's parameter
                // order exactly.
                val newNote = LocalVoiceNoteEntity(
                    0L,
                    noteId,
                    finalTitle,
                    finalScenario,
                    "[]",
                    "SUCCESS",
                    noteId,
                    now,
                    now,
                    null,
                    null,
                    null,
                    deviceId,
                    0,
                    0,
                    -1,
                    -1,
                    false,
                    fromVideoExtract
                )
                repository.noteDao.insert(newNote)
                android.util.Log.d("TranscriptionManager", "创建录音文件笔记记录: noteId=$noteId, title=$finalTitle")
            }
            savedCount
        } catch (e: Exception) {
            android.util.Log.e("TranscriptionManager", "初始化录音文件笔记记录失败: noteId=$noteId", e)
        }
    }
}
