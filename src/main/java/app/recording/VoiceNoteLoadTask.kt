package app.recording

import com.solvenia.vv.ui.voice.VoiceNoteFragment

/**
 * The recording tab's step after a passed quota warning (VoiceNoteObserver on true): the preload,
 * the minimum-quota check and the live screen, as RecordingStartChecker runs them.
 */
class VoiceNoteLoadTask(private val fragment: VoiceNoteFragment) {
    suspend fun run() = RecordingStartChecker(fragment).check()
}

/** VoiceNoteObserver as VoiceNoteResultCallback builds it, fragment first. */
fun VoiceNoteObserver(fragment: VoiceNoteFragment, mode: Int) = VoiceNoteObserver(mode, fragment)
