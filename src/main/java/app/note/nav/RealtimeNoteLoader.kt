/*
 * Loads a realtime note's fresh detail on the IO dispatcher, then opens the recording result or
 * recording detail page through NoteDetailNavigator. An unsuccessful or empty response falls back
 * to the detail page without fresh data, as does a thrown exception. The finally block calls
 * onComplete with false in every case.
 */
package app.note.nav

import android.content.Context
import android.util.Log

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RealtimeNoteLoader(
    private val context: Context,
    private val service: QuickNoteApiService,
    private val note: Note,
    private val onComplete: (Boolean) -> Unit
) {

    suspend operator fun invoke() {
        try {
            try {
                val response = withContext(Dispatchers.IO) {
                    NoteByIdFetcher(service, note).fetch()
                }
                // Detail is kept only when the HTTP call succeeded and the body also reports
                // success; otherwise it stays null.
                val detail = if (response.isSuccessful && response.body()?.isSuccess() == true) {
                    response.body()?.data
                } else {
                    null
                }

                if (detail != null) {
                    NoteDetailNavigator.updateLocalNoteTime(context, detail)
                    // Fresh values win over the note's own, and with neither the status defaults
                    // to PENDING. For example, a null detail status, a note status of "completed"
                    // and a sumStatus of "no" give COMPLETED, which opens the result page.
                    val transcriptionStatus = (detail.transcriptionStatus ?: note.transcriptionStatus ?: "PENDING").uppercase()
                    val sumStatus = detail.sumStatus ?: note.sumStatus
                    when {
                        transcriptionStatus == "COMPLETED" && sumStatus != "yes" ->
                            NoteDetailNavigator.openRecordingResult(context, note, detail, "REALTIME")
                        else ->
                            NoteDetailNavigator.openRecordingDetail(context, note, detail)
                    }
                } else {
                    NoteDetailNavigator.openRecordingDetail(context, note, null)
                }
            } catch (e: Exception) {
                Log.e(
                    "NoteDetailNavigator",
                    "REALTIME getNoteById exception, open detail page by default: noteId=${note.id}",
                    e
                )
                NoteDetailNavigator.openRecordingDetail(context, note, null)
            }
        } finally {
            onComplete(false)
        }
    }
}
