/*
 * Exposes the activity's transcriptionManager fetch as a suspend call on the detail activity.
 */
package app.recording

import com.solvenia.vv.ui.voice.VoiceRecordDetailActivity

suspend fun VoiceRecordDetailActivity.loadTranscriptionPending() =
        transcriptionManager.fetchTranscription()
