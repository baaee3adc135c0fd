/*
 * Loads a recording note for the detail screen and decides whether the screen must refresh its
 * recording status. A JSON note detail passed in the launching intent wins: it is parsed, cached
 * on IO, bound on Main, and the method returns. Otherwise two lookups run one after the other on
 * IO, and the combination of their results picks which binder runs and whether
 * refreshRecordingStatus is called. Any failure not caught inside falls back to updateTitleAndTime
 * on Main.
 */
package app.recording

import android.util.Log
import com.google.gson.Gson
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载笔记信息：优先使用 Intent 中的笔记详情，失败时读取本地记录。
 */
class NoteDetailLoader(
    private val activity: RecordingDetailHostActivity
) {
    suspend fun load() {
        try {
            val detailJson = activity.intent.getStringExtra("noteDetailJson")
            if (!detailJson.isNullOrBlank()) {
                try {
                    val noteDetailDTO = Gson().fromJson(detailJson, NoteDetailDTO::class.java)
                    withContext(Dispatchers.IO) {
                        NoteCacheSaver(activity, noteDetailDTO).save()
                    }
                    withContext(Dispatchers.Main) {
                        activity.bindNoteDetail(noteDetailDTO)
                    }
                    return
                } catch (e: Exception) {
                    // A parse, cache or bind failure is not fatal: control falls through to the
                    // local lookups instead of ending the load.
                    Log.e("RecordingDetailHost", "解析 Intent 中的笔记详情失败", e)
                }
            }

            val localNote = withContext(Dispatchers.IO) {
                LoadLocalNoteTask(activity).run()
            }

            val note = withContext(Dispatchers.IO) {
                RecordingNoteLoader(activity).load()
            }

            if (localNote == null && note == null) {
                // With neither record found, nothing is bound and only the status refresh runs.
                activity.refreshRecordingStatus(activity.noteId)
            } else if (note != null && note.isArchived) {
                // 归档笔记
                withContext(Dispatchers.Main) {
                    // An archived note takes priority over the local voice record, even when both
                    // exist, and skips the status refresh.
                    activity.bindNoteEntity(note)
                }
            } else if (localNote != null) {
                withContext(Dispatchers.Main) {
                    activity.bindLocalVoiceNote(localNote)
                }

                val isTranscodeComplete = note?.sumStatus == "yes"
                val isEntityTranscodeComplete = note?.endTime != null

                // Completion here ignores the title. For example, a null note makes both checks
                // false, so the refresh runs.
                val isCompleted = isTranscodeComplete || isEntityTranscodeComplete

                if (isCompleted) {
                    // 已完成，无需刷新状态
                } else {
                    activity.refreshRecordingStatus(activity.noteId)
                }
            } else if (note != null) {
                withContext(Dispatchers.Main) {
                    activity.bindNoteEntity(note)
                }

                val hasValidTitle = !note.title.isNullOrBlank() && note.title != note.scenario
                val isTranscodeComplete = note.sumStatus == "yes"
                val isEntityTranscodeComplete = note.endTime != null

                // For example, sumStatus "yes" with a title equal to scenario gives hasValidTitle
                // false, so the status still refreshes.
                val isCompleted = (isTranscodeComplete || isEntityTranscodeComplete) && hasValidTitle

                if (isCompleted && hasValidTitle) {
                    // 已完成且标题有效，无需刷新状态
                } else {
                    activity.refreshRecordingStatus(activity.noteId)
                }
            }
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "加载笔记信息失败", e)
            withContext(Dispatchers.Main) {
                activity.updateTitleAndTime()
            }
        }
    }
}
