package app.viewmodel.tasks

import com.solvenia.vv.data.local.entity.NoteListItemEntity
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.ui.viewmodel.MainViewModel
import java.text.SimpleDateFormat
import java.util.Date

fun MainViewModel.recentNotes(): List<NoteListItemDTO> =
    database.noteListItemDao().getRecentNotes(5).map { entity: NoteListItemEntity ->
        val (validTodoCount, completedTodoCount) = try {
            val nowMillis = System.currentTimeMillis()
            Pair(
                database.todoDao().getValidTodoCountByNoteId(entity.id, nowMillis),
                database.todoDao().getCompletedTodoCountByNoteId(entity.id),
            )
        } catch (e: Exception) {
            // 统计失败时回退到列表项中的计数
            e.message
            Pair(entity.todoCount, entity.completedTodoCount)
        }
        // A missing note row makes the three metadata fields null. A metadata value that is not a
        // String also becomes null through the safe cast.
        val detail = database.noteDao().getNoteById(entity.id)
        // A new SimpleDateFormat is made for each field. It formats in the device default time
        // zone, so no offset is written.
        NoteListItemDTO(
            id = entity.id,
            noteType = entity.type,
            title = entity.title,
            summary = entity.summary,
            scenario = entity.scenario,
            isPinned = entity.isPinned,
            todoCount = validTodoCount,
            completedTodoCount = completedTodoCount,
            isArchived = entity.isArchived,
            createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(entity.createdAt)),
            updatedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(entity.updatedAt)),
            endTime = entity.endTime?.toLong()?.let {
                // endTime is converted to a Long first and is then formatted as epoch
                // milliseconds, like the other timestamps.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(it))
            },
            transcriptionSyncStatus = entity.transcriptionSyncStatus,
            sumStatus = entity.sumStatus,
            analysisStatus = entity.analysisStatus,
            analysisError = entity.analysisError,
            analysisRole = entity.analysisRole,
            recordingType = detail?.metadata?.get("recordingType") as? String,
            transcriptionStatus = detail?.metadata?.get("transcriptionStatus") as? String,
            textToSpeechStatus = detail?.metadata?.get("textToSpeechStatus") as? String,
        )
    }
