/*
 * Loads the note for the recording-file result screen by trying sources in order: note detail JSON
 * passed in the intent, the local note table, a stored local voice note when syncing failed, and
 * finally the server. The first source that yields a note is applied and ends the search. Details
 * from the intent or the server are cached on the IO dispatcher before they are shown. Failures
 * that reach the end show a scenario-based fallback title.
 */
package app.recording

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 加载录音文件转录结果页的笔记信息：
 * - 优先解析 Intent 中的 noteDetailJson 并直接展示
 * - 否则查询本地笔记；同步失败时基于 LocalVoiceNoteEntity 构建 NoteEntity
 * - 最后从服务器加载笔记详情并缓存
 * 加载失败时展示默认标题与场景文案。
 */
internal suspend fun RecordingFileResultActivity.loadRecordingFileResult(currentNoteId: String) {
    // The outer catch covers steps without their own handler, such as the note table read below,
    // so a database error still ends in the fallback title.
    try {
        val noteDetailJson = intent.getStringExtra("noteDetailJson")
        if (!noteDetailJson.isNullOrBlank()) {
            try {
                val noteDetail = Gson().fromJson(noteDetailJson, NoteDetailDTO::class.java)
                // The detail fills recordingType only while it is still null, so a value already
                // set on the activity is kept.
                if (recordingType == null && noteDetail.recordingType != null) recordingType = noteDetail.recordingType
                // Caching runs before the detail is applied. If parsing or saving throws, the
                // inner catch logs it and loading continues with the local database.
                withContext(Dispatchers.IO) { NoteCacheSaver2(this@loadRecordingFileResult, noteDetail).save() }
                applyNoteDetail(noteDetail, autoPrepareText = true)
                // Speaker settings load in a separate coroutine so this return is not delayed.
                // They are skipped when hasSpeakerDisplayExtra is set, and only this path and the
                // local note path fetch them.
                if (!hasSpeakerDisplayExtra) lifecycleScope.launch { fetchSpeakerSetting(this@loadRecordingFileResult, currentNoteId) }
                return
            } catch (e: Exception) {
                Log.e("RecordingFileResult", "[结果页面] 解析 Intent 中的笔记详情失败", e)
            }
        }
        val noteEntity = withContext(Dispatchers.IO) { QuickNoteDatabase.getDatabase(this@loadRecordingFileResult).noteDao().getNoteById(currentNoteId) }
        if (noteEntity != null) {
            applyNoteEntity(noteEntity)
            if (!hasSpeakerDisplayExtra) lifecycleScope.launch { fetchSpeakerSetting(this@loadRecordingFileResult, currentNoteId) }
            return
        }
        // The local voice note table is read only when syncStatus is exactly "FAILED". Otherwise a
        // missing note goes straight to the server.
        if (syncStatus == "FAILED") {
            try {
                val localNote: LocalVoiceNoteEntity? = withContext(Dispatchers.IO) {
                    QuickNoteDatabase.getDatabase(this@loadRecordingFileResult).localVoiceNoteDao().getNoteByNoteId(currentNoteId)
                }
                if (localNote != null) {
                    // The title is the first non-empty value among the local title, initialTitle,
                    // the local scenario and transcriptionScenario, falling back to "通用录音". For
                    // example, an empty title, a null initialTitle and scenario "会议" give "会议".
                    applyNoteEntity(
                        NoteEntity(
                            id = localNote.noteId,
                            title = localNote.title.ifEmpty { null } ?: initialTitle?.ifEmpty { null } ?: localNote.scenario.ifEmpty { null } ?: transcriptionScenario?.ifEmpty { null } ?: "通用录音",
                            content = "",
                            type = "VOICE",
                            tags = emptyList(),
                            createdAt = localNote.createdAt,
                            updatedAt = localNote.lastUpdatedAt,
                            scenario = localNote.scenario,
                            startTime = localNote.startTime,
                            endTime = localNote.endTime
                        )
                    )
                    return
                }
            } catch (e: Exception) {
                Log.e("RecordingFileResult", "[结果页面] 从LocalVoiceNoteEntity加载失败", e)
            }
        }
        try {
            val response = withContext(Dispatchers.IO) { apiService.getNoteDetail(currentNoteId) }
            val body = response.body()
            if (response.isSuccessful && body != null && body.isSuccess()) {
                // A successful response with no data returns here without showing the fallback
                // title.
                val serverDetail = body.data ?: return
                if (recordingType == null && serverDetail.recordingType != null) recordingType = serverDetail.recordingType
                withContext(Dispatchers.IO) { NoteCacheSaver2(this@loadRecordingFileResult, serverDetail).save() }
                applyNoteDetail(serverDetail, autoPrepareText = false)
            } else {
                showFallbackTitle()
            }
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 从服务器加载笔记信息失败", e)
            showFallbackTitle()
        }
    } catch (e: Exception) {
        Log.e("RecordingFileResult", "[结果页面] 加载笔记信息失败", e)
        showFallbackTitle()
    }
}

/**
 * 统一的兜底文案展示：使用当前场景或默认值。
 */
private fun RecordingFileResultActivity.showFallbackTitle() {
    // With transcriptionScenario null, the title reads "录音文件转录结果" and the scenario reads "通用录音".
    // With a scenario such as "会议", both show that value.
    val fallback = transcriptionScenario
    showTitle(fallback ?: "录音文件转录结果")
    val scenario = fallback ?: "通用录音"
    binding.x.setText(scenario)
    applyScenarioStyle(scenario)
}
