/*
 * Handles a tap on a text-to-speech note by re-requesting its detail on the IO dispatcher, then
 * choosing an activity from the transcription and synthesis statuses. An unsuccessful response, a
 * missing detail and a thrown exception each open their own fallback on the main dispatcher. The
 * finally block runs onComplete(false) in all of these cases. dispatch chooses the screen, and
 * openSynthesisProgress adds voice extras when a record exists.
 */
package app.note.nav

import android.content.Context
import android.content.Intent
import android.util.Log

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TtsNoteClickHandler(
    private val context: Context,
    private val service: QuickNoteApiService,
    private val note: Note,
    private val onComplete: (Boolean) -> Unit
) {

    suspend operator fun invoke() {
        try {
            val response = withContext(Dispatchers.IO) {
                NoteByIdFetcher(service, note).fetch()
            }
            // The null check on the body comes before the non-null assertions that follow, so this
            // order keeps them from throwing.
            if (!response.isSuccessful || response.body() == null || !response.body()!!.isSuccess()) {
                Log.e("NoteDetailNavigator", "TTS note detail API call failed: ${response.code()}")
                withContext(Dispatchers.Main) { ApiErrorFallback(context).open() }
                return
            }

            val detail = response.body()!!.data
            if (detail == null) {
                Log.e("NoteDetailNavigator", "TTS note detail is null")
                withContext(Dispatchers.Main) { NullDetailFallback(context).open() }
                return
            }

            dispatch(detail)
        } catch (e: Exception) {
            Log.e("NoteDetailNavigator", "handleTextToSpeechNoteClick exception", e)
            withContext(Dispatchers.Main) { ExceptionFallback(context, e).open() }
        } finally {
            onComplete(false)
        }
    }

    // Transcription status decides first; the text-to-speech status only matters once transcription is done.
    internal suspend fun dispatch(detail: NoteDetailDTO) {
        // Missing statuses become empty strings and both are upper-cased, so comparisons ignore
        // case. An empty transcription status matches no transcription branch and falls through to
        // the synthesis checks.
        val status = (detail.transcriptionStatus ?: "").uppercase()
        val ttsStatus = (detail.textToSpeechStatus ?: "").uppercase()

        when {
            status == "TRANSCRIBING" || status == "PENDING" ->
                context.startActivity(Intent(context, TextToSpeechProgressActivity::class.java).apply {
                    putExtra("note_id", note.id)
                })

            status == "FAILED" ->
                withContext(Dispatchers.Main) {
                    DefaultDetailNavigator(context).open()
                }

            // Branch order matters. With status COMPLETED and ttsStatus PROCESSING, this branch is
            // skipped and the next one opens synthesis progress. The ttsStatus branches also apply
            // when status is none of the four named values.
            status == "COMPLETED" && ttsStatus.isEmpty() ->
                context.startActivity(Intent(context, TranscriptionResultEditActivity::class.java).apply {
                    putExtra("note_id", note.id)
                })

            ttsStatus == "PROCESSING" -> openSynthesisProgress(detail)

            ttsStatus == "COMPLETED" ->
                context.startActivity(Intent(context, TextToSpeechResultActivity::class.java).apply {
                    putExtra("note_id", note.id)
                })

            // A failed synthesis opens the same progress screen as one still processing.
            ttsStatus == "FAILED" -> openSynthesisProgress(detail)

            else -> context.startActivity(Intent(context, TranscriptionResultEditActivity::class.java).apply {
                putExtra("note_id", note.id)
            })
        }
    }

    private fun openSynthesisProgress(detail: NoteDetailDTO) {
        val record = detail.textToSpeechRecord
        context.startActivity(Intent(context, TextToSpeechSynthesisProgressActivity::class.java).apply {
            putExtra("note_id", note.id)
            // Voice extras are added only when the detail carries a record; otherwise the screen
            // receives just note_id.
            record?.let {
                putExtra("voice_id", it.voiceId)
                putExtra("voice_name", it.voiceName)
                putExtra("voice_type", it.voiceType)
            }
        })
    }
}
