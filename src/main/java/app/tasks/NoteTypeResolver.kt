/*
 * Decides how to open a voice note after a click. It takes the given note or a pending one, checks
 * the local database, and for voice notes asks the server for the recording type and transcription
 * status. The outcome picks one of three main-thread actions: opening the detail when the note is
 * not stored locally, opening the note with realtime and summary flags, or falling back to the
 * detail on any error. The transcription manager's current note is cleared at the end.
 */
package app.tasks

import android.util.Log
import app.voice.TranscriptionManager
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.MainActivity
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteTypeResolver(
    val voiceNoteRef: Ref.ObjectRef<LocalVoiceNoteEntity?>,
    val transcriptionManager: TranscriptionManager,
    val activity: MainActivity
) {
    suspend fun resolve() {
        // The holder's note wins; only when it is empty is a pending note loaded, and if there is
        // none, nothing opens.
        val voiceNote: LocalVoiceNoteEntity? = (voiceNoteRef.element ?: transcriptionManager.loadPendingNotes())
        if (voiceNote != null) {
            try {
                val noteId = voiceNote.noteId
                val noteEntity = QuickNoteDatabase.getDatabase(activity).noteDao().getNoteById(noteId)
                // A note missing from the local database opens its detail (OpenRecordingDetailAction) instead of
                // being classified.
                if (noteEntity == null) {
                    withContext(Dispatchers.Main) {
                        app.tasks.OpenRecordingDetailAction(
                            activity,
                            voiceNote
                        ).run()
                    }
                } else {
                    val sumStatus = noteEntity.sumStatus
                    // The status travels as a holder, so NoteOpenAction receives it even when it
                    // stays null because the note is not a voice note or the request failed.
                    val transcriptionStatus = Ref.ObjectRef<String?>()
                    var recordingType: String? = null
                    // Only voice notes carry a recording type on the server
                    if (noteEntity.type == "VOICE") {
                        try {
                            val response = activity.api.getNoteById(voiceNote.noteId)
                            if (response.isSuccessful) {
                                val body = response.body()
                                if (body != null && body.isSuccess()) {
                                    val noteDetail = body.data as NoteDetailDTO?
                                    recordingType = noteDetail?.recordingType
                                    transcriptionStatus.element = noteDetail?.transcriptionStatus
                                }
                            }
                        } catch (e: Exception) {
                            // A failed request is only logged; the note still opens, with a null
                            // type and status.
                            Log.e("MainActivity", "\u67e5\u8be2\u7b14\u8bb0\u8be6\u60c5\u5931\u8d25", e)
                        }
                    }
                    // Case-insensitive: "realtime" or "Realtime" counts as realtime, while a null
                    // type compares unequal and gives false. A summary is needed unless sumStatus
                    // is exactly "yes", including when it is null.
                    val isRealtime = "REALTIME" == recordingType?.uppercase(Locale.ROOT)
                    val needsSummary = sumStatus != "yes"
                    withContext(Dispatchers.Main) {
                        app.tasks.NoteOpenAction(
                            isRealtime,
                            transcriptionStatus,
                            needsSummary,
                            activity,
                            voiceNote
                        ).run()
                    }
                }
            } catch (e: Exception) {
                // Any failure in the lookup, including the local database query, falls back to
                // the detail (RecordingDetailLauncher).
                android.util.Log.e("MainActivity", "\u5224\u65ad\u7b14\u8bb0\u7c7b\u578b\u5931\u8d25", e)
                withContext(Dispatchers.Main) {
                    app.tasks.RecordingDetailLauncher(
                        activity,
                        voiceNote
                    )
                }
            }
        }
        // Runs whether or not a note was found.
        transcriptionManager.clearCurrentNote()
    }
}
