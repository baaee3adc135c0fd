/*
 * Builds and shows the export-format chooser for a transcription result. It decides whether the
 * note came from video extraction using the intent flag or a title prefix. If neither applies, it
 * runs a background query by note id. That answer and the realtime recording type then choose the
 * option list.
 */
package app.recording

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportFormatDialogTask(
    private val host: RecordingFileResultActivity,
    private val shouldMarkSaved: Boolean
) {
    suspend operator fun invoke() {
        val activity = host
        val hasSubtitle = if (activity.intent.getBooleanExtra("from_video_extract", false)) {
            true
        } else {
            val titleText =
                activity.initialTitle ?: activity.binding.v.text?.toString().orEmpty()
            titleText.startsWith("视频提取-")
        }
        val shouldShowAudioDownloadOption = if (hasSubtitle) true else {
            val noteId = activity.noteId
            // Without a note id there is nothing to query, so the subtitle option stays off; the
            // query runs on the IO dispatcher.
            if (noteId == null) false else withContext(Dispatchers.IO) {
                VideoExtractQuery(activity, noteId).query()
            }
        }
        val isRealtime = activity.recordingType == "REALTIME"
        // Video-extracted notes take precedence over realtime, so a realtime recording gets the
        // recording-file option only when it is not video-extracted. The listener receives both
        // flags because item positions differ among the three lists.
        val options = when {
            shouldShowAudioDownloadOption -> arrayOf(
                "Word 文档",
                "字幕文件（SRT）",
                "纯文本（TXT）"
            )
            isRealtime -> arrayOf(
                "Word 文档",
                "纯文本（TXT）",
                "录音文件"
            )
            else -> arrayOf(
                "Word 文档",
                "纯文本（TXT）"
            )
        }

        AlertDialog.Builder(activity)
            .setTitle("选择导出格式")
            .setItems(
                options,
                ExportDialogListener(
                    shouldShowAudioDownloadOption,
                    activity,
                    shouldMarkSaved,
                    isRealtime
                )
            )
            .show()
    }
}
