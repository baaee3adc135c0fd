package app.voice

import android.content.Context
import app.document.analysis.TodoSectionComparator
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase

class VoiceNoteFetchCoroutine(
    private val context: Context,
    private val apiService: QuickNoteApiService,
    private val noteId: String
) {
    suspend fun fetch(): List<TranscriptionEntity> {
        val transcriptionRepo = TranscriptionRepository.getInstance(context)
        val voiceNote = QuickNoteDatabase.getDatabase(context).localVoiceNoteDao().getNoteByNoteId(noteId)

        val cached = transcriptionRepo.findNoteById(noteId)

        // All three conditions must hold; a complete note with no cached rows goes to the server
        // just like an unfinished one.
        if (voiceNote != null && voiceNote.isTranscriptionComplete() && cached.isNotEmpty()) {

            return cached.sortedWith(TodoSectionComparator(
                categoryOrder = { it.categoryOrder },
                sentenceOrder = { it.sentenceOrder }
            ))
        }

        // 本地转写未完成或为空时，从服务端加载后再读取
        TranscriptionExporter.loadTranscriptions(apiService, transcriptionRepo, noteId)

        // This second read returns whatever the load stored, which can still be an empty list.
        val result = transcriptionRepo.findNoteById(noteId).sortedWith(TodoSectionComparator(
            categoryOrder = { it.categoryOrder },
            sentenceOrder = { it.sentenceOrder }
        ))

        return result
    }
}
