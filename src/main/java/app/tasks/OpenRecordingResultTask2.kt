/*
 * Looks up a voice note record on the IO dispatcher and, if one comes back, opens the recording
 * result screen with the record's note id, scenario and a title. It then clears the
 * continue-dialog flag and removes the saved sync-failure keys. A null lookup result does nothing,
 * so those flags and keys stay set.
 */
package app.tasks

import android.content.Intent
import android.content.SharedPreferences
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openRecordingResultTask2(
    activity: MainActivity,
    prefs: SharedPreferences,
    recordId: String
) {
    val entity = withContext(Dispatchers.IO) {
        transcriptionStartTask(activity, recordId)
    }
    // Title fallback example: an empty title with a non-empty scenario uses the scenario, and both
    // empty gives the default name.
    if (entity != null) {
        // 标题为空时依次使用场景名、默认名称
        val title = entity.title.takeIf { it.isNotEmpty() }
            ?: entity.scenario.takeIf { it.isNotEmpty() }
            ?: "通用录音"

        val intent = Intent(activity, RecordingFileResultActivity::class.java)
        intent.putExtra("note_id", entity.noteId)
        intent.putExtra("transcription_scenario", entity.scenario)
        intent.putExtra("title", title)
        intent.putExtra("recordingType", "REALTIME")
        intent.putExtra("syncStatus", "FAILED")
        activity.startActivity(intent)

        // Cleanup runs only after the result screen is started, never on the null path.
        activity.transcriptionManager.clearContinueDialogFlag()
        // 清除同步失败记录
        prefs.edit().remove("sync_failed").remove("note_id").apply()
    }
}
