package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.NoteListItemEntity
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 保存笔记到本地数据库
 */
class NoteSyncTask(
    private val scope: CoroutineScope,
    private val incomingNotes: List<NoteListItemDTO>,
    private val viewModel: MainViewModel
) {

    suspend fun run() {
        val database = viewModel.database
        try {
            // 1. 查询本地所有笔记
            database.noteListItemDao().getAllNotes()

            // 2. 过滤已删除的笔记
            val deletedIds = viewModel.getDeletedNoteIds()
            // The filter keeps incoming order: incoming ids [a, b, c] with deleted set {b} give
            // [a, c].
            val filteredNotes = mutableListOf<NoteListItemDTO>()

            incomingNotes.forEach { dto ->
                if (deletedIds.contains(dto.id)) {
                    // 跳过已删除的笔记
                } else {
                    filteredNotes.add(dto)
                }
            }

            // 3. 保存笔记摘要（NoteListItemEntity）
            val summaryEntities = filteredNotes.map { dto ->
                val existingNote = database.noteDao().getNoteById(dto.id)

                // For an existing note, a metadata key is overwritten only when the DTO supplies a
                // non-null value; all other keys keep their local values.
                if (existingNote != null) {
                    // 笔记已存在，更新字段
                    val metadata = existingNote.metadata?.toMutableMap() ?: mutableMapOf()
                    dto.recordingType?.let { metadata["recordingType"] = it }
                    dto.transcriptionStatus?.let { metadata["transcriptionStatus"] = it }
                    dto.textToSpeechStatus?.let { metadata["textToSpeechStatus"] = it }
                    // 同步后端返回的分析状态字段
                    dto.analysisStatus?.let { metadata["analysisStatus"] = it }
                    dto.analysisError?.let { metadata["analysisError"] = it }
                    dto.analysisRole?.let { metadata["analysisRole"] = it }

                    // copy keeps title, content, type, tags and createdAt from the local row.
                    // updatedAt falls back to the current time when parseTimestamp yields null.
                    val updatedNote = existingNote.copy(
                        updatedAt = viewModel.parseTimestamp(dto.updatedAt) ?: System.currentTimeMillis(),
                        metadata = metadata.toMap(),
                        transcriptionSyncStatus = dto.transcriptionSyncStatus,
                        // 如果 dto.startTime 无效，保留本地缓存的值
                        startTime = dto.startTime?.let { viewModel.parseTimestamp(it) } ?: existingNote.startTime,
                        endTime = dto.endTime?.let { viewModel.parseTimestamp(it) } ?: existingNote.endTime,
                        // 同步 speakerDisplayEnabled 字段
                        speakerDisplayEnabled = existingNote.speakerDisplayEnabled
                    )
                    // The same insertNote call that creates notes also writes the merged row back
                    // under its existing id.
                    database.noteDao().insertNote(updatedNote)
                } else {
                    // 笔记不存在，创建新笔记全量数据
                    val metadata = mutableMapOf<String, Any>()
                    dto.recordingType?.let { metadata["recordingType"] = it }
                    dto.transcriptionStatus?.let { metadata["transcriptionStatus"] = it }
                    dto.textToSpeechStatus?.let { metadata["textToSpeechStatus"] = it }
                    // 同步后端返回的分析状态字段
                    dto.analysisStatus?.let { metadata["analysisStatus"] = it }
                    dto.analysisError?.let { metadata["analysisError"] = it }
                    dto.analysisRole?.let { metadata["analysisRole"] = it }

                    // A new note starts with empty content and tags and speakerDisplayEnabled set
                    // to true. Its metadata is null rather than an empty map when the DTO carries
                    // none of the six status fields.
                    val newNote = NoteEntity(
                        id = dto.id,
                        title = dto.title ?: "",
                        content = "",
                        type = dto.noteType ?: "",
                        tags = emptyList(),
                        createdAt = viewModel.parseTimestamp(dto.createdAt) ?: System.currentTimeMillis(),
                        updatedAt = viewModel.parseTimestamp(dto.updatedAt) ?: System.currentTimeMillis(),
                        metadata = if (metadata.isNotEmpty()) metadata.toMap() else null,
                        transcriptionSyncStatus = dto.transcriptionSyncStatus,
                        startTime = dto.startTime?.let { viewModel.parseTimestamp(it) },
                        endTime = dto.endTime?.let { viewModel.parseTimestamp(it) },
                        speakerDisplayEnabled = true
                    )
                    database.noteDao().insertNote(newNote)
                }

                // 保存摘要
                NoteListItemEntity(
                    id = dto.id,
                    title = dto.title ?: "",
                    type = dto.noteType ?: "",
                    scenario = dto.scenario,
                    updatedAt = viewModel.parseTimestamp(dto.updatedAt) ?: System.currentTimeMillis(),
                    createdAt = viewModel.parseTimestamp(dto.createdAt) ?: System.currentTimeMillis(),
                    todoCount = dto.todoCount,
                    completedTodoCount = dto.completedTodoCount,
                    isPinned = dto.isPinned,
                    isArchived = dto.isArchived,
                    summary = dto.summary,
                    transcriptionSyncStatus = dto.transcriptionSyncStatus,
                    analysisStatus = dto.analysisStatus,
                    analysisError = dto.analysisError,
                    analysisRole = dto.analysisRole,
                    endTime = dto.endTime?.let { viewModel.parseTimestamp(it) },
                    sumStatus = dto.sumStatus
                )
            }

            // The batch insert is skipped when every incoming note was filtered out or none
            // arrived.
            if (summaryEntities.isNotEmpty()) {
                database.noteListItemDao().insertNotes(summaryEntities)
            }

            // 5. 找出已删除的笔记（在本地存在但在服务器不存在）
            val serverNoteIds = incomingNotes.map { dto -> dto.id }.toSet()
            // Local ids are read after the summary insert, so they include the rows just written.
            val localNoteIds = database.noteListItemDao().getAllNotes().map { entity -> entity.id }.toSet()
            // Set difference example: local {a, b, d} minus server {a, b, c} gives {d}.
            val deletedNoteIds = localNoteIds - serverNoteIds

            if (deletedNoteIds.isNotEmpty()) {
                deletedNoteIds.forEach { noteId ->
                    database.noteListItemDao().deleteNoteById(noteId)
                    // 同步删除主笔记数据
                    database.noteDao().deleteNoteById(noteId)
                    // 清理本地录音记录
                    database.localVoiceNoteDao().deleteByNoteId(noteId)
                    // 归档该笔记下的待办
                    database.todoDao().archiveTodosByNoteId(noteId, System.currentTimeMillis())
                }
            }
        } catch (e: Exception) {
            // The caller continues normally, since the failure is swallowed after logging.
            Log.e("MainViewModel", "保存笔记到本地数据库失败", e)
            // 保存失败不影响主流程
        }
    }
}
