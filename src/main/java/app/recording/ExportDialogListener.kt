/*
 * Turns a tap in the export choice dialog into an action on RecordingFileResultActivity, passing
 * timed through unchanged; what each item index means depends on the srtEnabled and exportEnabled
 * flags.
 */
package app.recording

import android.content.DialogInterface
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class ExportDialogListener(
    private val srtEnabled: Boolean,
    private val activity: RecordingFileResultActivity,
    private val timed: Boolean,
    private val exportEnabled: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // With SRT on, indices map 0 to WORD, 1 to SRT and 2 to TXT; any other index falls to the
        // else branch and matches nothing there.
        if (srtEnabled && which == 0) {
            activity.exportRecording(timed, ExportFormat.WORD)
        } else if (srtEnabled && which == 1) {
            activity.exportRecording(timed, ExportFormat.SRT)
        } else if (srtEnabled && which == 2) {
            activity.exportRecording(timed, ExportFormat.TXT)
        } else {
            if (exportEnabled && which == 0) {
                activity.exportRecording(timed, ExportFormat.WORD)
            } else if (exportEnabled && which == 1) {
                activity.exportRecording(timed, ExportFormat.TXT)
            } else if (exportEnabled && which == 2) {
                // Only in the exportEnabled layout does index 2 start a realtime sync instead of a
                // file export.
                activity.syncRealtimeRecording(timed)
            } else if (!srtEnabled && which == 0) {
                activity.exportRecording(timed, ExportFormat.WORD)
            } else if (!srtEnabled && which == 1) {
                activity.exportRecording(timed, ExportFormat.TXT)
            }
        }
    }
}
