/*
 * Reads the detail activity's stored transcription entity on the IO dispatcher. It then parses the
 * entity's transcriptionJson with Gson into TranscriptionSegment objects and joins their text with
 * blank lines between them.
 */
package app.recording

import android.util.Log
import com.google.gson.Gson
import com.solvenia.vv.data.local.entity.TranscriptionSegment
import com.solvenia.vv.service.RuleLambda
import com.solvenia.vv.ui.voice.VoiceRecordDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TranscriptionSegmentLoader(private val activity: VoiceRecordDetailActivity) {
    suspend fun load() {
        val entity = withContext(Dispatchers.IO) {
            VoiceRecordDetailTranscriptionCoroutine(activity).run()
        } ?: return
        try {
            val segments = try {
                Gson().fromJson(entity.transcriptionJson, Array<TranscriptionSegment>::class.java).toList()
            } catch (e: Exception) {
                Log.e("VoiceRecordDetailActivity", "解析JSON失败", e)
                emptyList()
            }
            segments.joinToString("\n\n", transform = RuleLambda.segmentToText)
            entity.segmentCount
            entity.charCount
        } catch (e: Exception) {
            Log.e("VoiceRecordDetailActivity", "解析内容失败", e)
        }
    }
}
