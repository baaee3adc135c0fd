/*
 * Posted with a delay, this runnable shows a progress dialog only if the awaited work hasn't
 * finished yet. It then sets the shared BooleanRef so that whichever code finishes the work knows
 * it must dismiss the dialog.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import kotlin.jvm.internal.Ref

/**
 * 结果页：延迟显示加载音频（kind 0）或下载（kind 1）的进度对话框
 */
internal class LoadingDialogRunnable : Runnable {
    private val activity: TextToSpeechResultActivity
    private val loadingDialogShown: Ref.BooleanRef
    /**
     * 0 selects the audio-loading dialog and any other value the download dialog; which
     * constructor is called fixes it.
     */
    private val kind: Int

    constructor(activity: TextToSpeechResultActivity, loadingDialogShown: Ref.BooleanRef) {
        kind = 0
        this.activity = activity
        this.loadingDialogShown = loadingDialogShown
    }

        /**
         * The two constructors differ only in argument order; passing the flag first gives kind 1.
         */
        constructor(loadingDialogShown: Ref.BooleanRef, activity: TextToSpeechResultActivity) {
        kind = 1
        this.loadingDialogShown = loadingDialogShown
        this.activity = activity
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Skipped once playback has started or a dialog is already up, so a late run never
                // covers a playing track.
                if (!activity.isPlaying && !loadingDialogShown.element) {
                    activity.loadingDialog = app.dialog.ProgressDialog(activity).apply {
                        show()
                        setProgress(0, "正在加载音频...")
                    }
                    loadingDialogShown.element = true
                }
            }
            else -> {
                if (!loadingDialogShown.element) {
                    activity.downloadDialog = app.dialog.ProgressDialog(activity).apply {
                        show()
                        setProgress(0, "正在下载...")
                    }
                    loadingDialogShown.element = true
                }
            }
        }
    }
}
