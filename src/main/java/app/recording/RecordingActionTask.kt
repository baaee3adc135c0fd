/*
 * Wraps one deferred UI action as a no-argument function: target and payload are cast according to
 * kind, and flag chooses the variant. Kind 0 reports a share or export event for a note, kind 1
 * opens or shares a file, and any other kind dispatches on a ResultListener over a
 * RecordingFileResultActivity. Callers must pass target and payload types that match kind, or the
 * casts throw ClassCastException.
 */
package app.recording

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.io.File
import kotlinx.coroutines.launch

class RecordingActionTask(
    private val target: Any,
    private val payload: Any?,
    private val flag: Boolean,
    private val kind: Int
) : () -> Unit {

    /**
     * This is the shortcut for kind 0: the note id becomes the payload, and flag chooses share
     * (true) or export (false).
     */
    constructor(activity: RecordingDetailHostActivity, flag: Boolean, noteId: String) : this(activity, noteId, flag, 0)

    override fun invoke() {
        when (kind) {
            0 -> run()
            1 -> run()
            else -> run()
        }
    }


    private fun run() {
        when (kind) {
            0 -> {
                val activity = target as RecordingDetailHostActivity
                val eventReportService = activity.lazyFirst.value
                // A true flag picks the share-note event name, and false picks the export-note
                // event name.
                val eventName = if (flag) {
                    "点击笔记详情-分享笔记"
                } else {
                    "点击笔记详情-导出笔记"
                }
                val noteId = payload as String
                eventReportService.enqueueEvent(
                    eventName = eventName,
                    eventPage = "RecordingDetailHostActivity",
                    eventParams = mapOf("noteId" to noteId),
                    userId = activity.lazyPrefs.value.getUserId()
                )

                // ConfirmActionTask is created inside a coroutine on lifecycleScope, so that work
                // is cancelled with the activity.
                activity.lifecycleScope.launch {
                    ConfirmActionTask(activity, flag)
                }
            }

            1 -> {
                val activity = target as RecordingDetailHostActivity
                val file = payload as File
                activity.openOrShareFile(file, flag)
            }

            else -> {
                // Here target is the ResultListener and payload is the activity, the reverse of
                // kinds 0 and 1.
                val resultListener = target as ResultListener
                val activity = payload as RecordingFileResultActivity
                when (resultListener) {
                    ResultListener.DOWNLOAD -> {
                        val downloadType = flag
                        activity.lifecycleScope.launch {
                            DownloadNoteLambda(activity, downloadType)
                        }
                    }

                    ResultListener.EDIT_CONFIRM -> {
                        val confirmedTitle = flag
                        activity.lifecycleScope.launch {
                            UpdateNoteFieldLambda(activity, confirmedTitle)
                        }
                    }

                    ResultListener.CHAOS_CONFIRM -> {
                        val title = flag
                        activity.lifecycleScope.launch {
                            UpdateNoteTimestampLambda(activity, title)
                        }
                    }

                    // CHAOS_SORT syncs directly without launching a coroutine. Any other listener
                    // value is ignored.
                    ResultListener.CHAOS_SORT -> {
                        val autoTagsEnabled = flag
                        activity.syncRealtimeRecording(autoTagsEnabled)
                    }

                    else -> {}
                }
            }
        }
    }
}
