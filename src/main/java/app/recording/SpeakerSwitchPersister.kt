/*
 * Saves the speaker switch in two IO steps. SpeakerDisplayUpdater2.run() goes first, and
 * NoteFlagUpdater.update() runs only when both the HTTP status and the body report success. Any
 * exception from either step is logged and swallowed.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 持久化录音页传入的人物开关：先提交服务端，成功后再保存结果。
 */
suspend fun RecordingFileResultActivity.persistSpeakerSwitch(recordingId: String, enabled: Boolean) {
    try {
        val switchResponse = withContext(Dispatchers.IO) {
            SpeakerDisplayUpdater2(this@persistSpeakerSwitch, recordingId, enabled).run()
        }
        if (switchResponse.isSuccessful && switchResponse.body()?.isSuccess() == true) {
            withContext(Dispatchers.IO) {
                NoteFlagUpdater(this@persistSpeakerSwitch, recordingId, enabled).update()
            }
        }
    } catch (e: Exception) {
        Log.e("RecordingFileResult", "录音页传入的人物开关持久化异常", e)
    }
}
