/*
 * Applies the string from a segment edit, and the constructor's kind picks the path: 0 replaces
 * segment text, any other value renames the segment's speaker. Both paths copy the viewModel's
 * transcriptList, replace matching items with copies, and assign the list back only if something
 * changed. The text path also publishes the edit on an IO coroutine. The speaker path also saves
 * the name in the transcription manager's prefs and updates speakerMap and speakersFlow.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 编辑段落内容 / 说话人备注后的回调。kind 0=内容, 其他=备注 */
class SegmentEditCallback(
    private val activity: VoiceRecordLiveActivity,
    private val segment: TranscriptionSegment,
    private val kind: Int
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        when (kind) {
            0 -> {
                // 更新本地列表中的内容
                val currentList = activity.viewModel.transcriptList.value?.toMutableList()
                if (currentList != null) {
                    var hasChanges = false
                    for (i in currentList.indices) {
                        val item = currentList[i]
                        // Matches by id. Items already holding newValue are skipped, so
                        // resubmitting the same text leaves transcriptList unassigned.
                        if (item.id == segment.id && item.text != newValue) {
                            currentList[i] = item.copy(text = newValue)
                            hasChanges = true
                        }
                    }
                    if (hasChanges) {
                        activity.viewModel.transcriptList.value = currentList
                    }
                }

                // Runs on a fresh IO scope that is not tied to the activity, and the toast below
                // shows without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {
                    activity.publishSegmentSpeakerEdit(segment, newValue)
                }
                Toast.makeText(activity, "内容已更新", Toast.LENGTH_SHORT).show()
            }

            else -> {
                // 保存说话人备注到本地配置
                val noteId = activity.transcriptionManager.currentNoteId
                // With no current note id the name is not persisted, but the in-memory updates
                // below still run. For example, note n1 and speaker 2 give the key
                // speaker_note_n1_2.
                if (noteId != null) {
                    try {
                        activity.transcriptionManager.prefs.edit()
                            .putString("speaker_note_${noteId}_${segment.speakerId}", newValue)
                            .apply()
                    } catch (e: Exception) {
                        Log.e("TranscriptionManager", "保存说话人备注失败", e)
                    }
                }

                // 更新说话人列表中的名称
                val speakerManager = activity.viewModel.speakerManager
                val speakerId = segment.speakerId
                val speaker = speakerManager.speakerMap[speakerId]
                if (speaker != null) {
                    speakerManager.speakerMap[speakerId] = speaker.copy(name = newValue)
                }
                // A new list is built and reassigned so collectors get a fresh value. This runs
                // even when speakerMap had no entry for the speaker.
                speakerManager.speakersFlow.value = speakerManager.speakersFlow.value.map {
                    if (it.speakerId == speakerId) it.copy(name = newValue) else it
                }

                // 同步更新当前 transcriptList 中相同 speakerId 的所有片段
                val currentList = activity.viewModel.transcriptList.value?.toMutableList()
                if (currentList != null) {
                    var hasChanges = false
                    for (i in currentList.indices) {
                        val item = currentList[i]
                        // Every segment of that speaker takes the new name, not just the edited
                        // one.
                        if (item.speakerId == segment.speakerId && item.speakerName != newValue) {
                            currentList[i] = item.copy(speakerName = newValue)
                            hasChanges = true
                        }
                    }
                    if (hasChanges) {
                        activity.viewModel.transcriptList.value = currentList
                    }
                }

                Toast.makeText(activity, "备注已更新为: $newValue", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
