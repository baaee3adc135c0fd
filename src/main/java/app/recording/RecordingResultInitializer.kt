/*
 * Prepares the recording result screen in two phases. First, on the IO dispatcher, it reads the
 * local voice-note record to choose a starting page, resolves a title and scenario from the
 * activity or the stored note, and runs a start task with them; any exception there is logged and
 * resets the paging state. Then, on the caller's context, it builds the transcription adapter,
 * wires listeners, back handling, scrolling and seven ViewModel observers, may sync the
 * speaker-display setting, and finally requests a page. The activity fields unusedFlag and
 * currentPage carry the first phase's decision into that final load.
 */
package app.recording

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.tasks.ObserverFunctionWrapper

/**
 * 初始化录音文件结果页面。
 *
 * 先在 IO 线程读取本地笔记记录（转写是否完成、已拉取的页码、标题和场景），
 * 场景缺省为"通用录音"，然后启动本地记录的初始化任务；失败时只记录日志并重置分页状态。
 * 之后设置转写列表、点击事件和 ViewModel 的数据观察，并加载对应的转写分页。
 */
suspend fun initializeRecordingResult(activity: RecordingFileResultActivity, noteId: String) {
    try {
        val noteEntity = withContext(Dispatchers.IO) {
            NoteLoader(activity, noteId).run()
        } as LocalVoiceNoteEntity?

        if (noteEntity != null) {
            // unusedFlag mirrors whether the stored transcription is complete; later it switches
            // the ViewModel to local-only mode and forces the load to page 0.
            activity.unusedFlag = noteEntity.isTranscriptionComplete
            // Paging resumes after the last page already fetched: lastFetchedPage 2 gives page 3,
            // while a complete transcription or a negative value such as -1 restarts at 0.
            activity.currentPage = if (activity.unusedFlag || noteEntity.lastFetchedPage < 0) {
                0
            } else {
                noteEntity.lastFetchedPage + 1
            }
            noteEntity.isTranscriptionComplete
            noteEntity.lastFetchedPage
        } else {
            activity.unusedFlag = false
            activity.currentPage = 0
        }

        // A blank title from the activity counts as missing, so "  " also triggers the stored-note
        // lookup; the title may still end up null.
        var noteTitle = activity.initialTitle
        if (noteTitle != null && noteTitle.isBlank()) {
            noteTitle = null
        }
        if (noteTitle == null) {
            val fetchedNote = withContext(Dispatchers.IO) {
                NoteByIdQuery(activity, noteId).query()
            } as NoteEntity?
            noteTitle = fetchedNote?.title
        }

        var noteScenario = activity.transcriptionScenario
        // The scenario is looked up only when the activity has none, and falls back to the
        // general-recording label when the stored note or its scenario is null.
        if (noteScenario == null) {
            val fetchedNote = withContext(Dispatchers.IO) {
                LoadNoteLambda(activity, noteId)(this)
            } as NoteEntity?
            noteScenario = fetchedNote?.scenario ?: "通用录音"
        }

        // This holds the boolean extra "from_video_extract" (false when absent) and is passed to
        // the start task with the resolved title and scenario.
        val fileInputStream = activity.intent.getBooleanExtra("from_video_extract", false)
        withContext(Dispatchers.IO) {
            TranscriptionStartTask2(activity, noteId, noteTitle, noteScenario, fileInputStream).run()
        }
    } catch (th: Exception) {
        android.util.Log.e("RecordingFileResult", "[结果页面] 初始化录音文件笔记记录失败", th)
        // A failure in any lookup or in the start task leaves the same state as a missing record,
        // and the setup below still runs.
        activity.unusedFlag = false
        activity.currentPage = 0
    }

    // Callback indices 1 and 0 select the segment and speaker click handlers inside
    // RecordingFileResultCallback.
    activity.transcriptionAdapter = TranscriptionAdapter(
        onSegmentClick = RecordingFileResultCallback(activity, 1),
        onSpeakerClick = RecordingFileResultCallback(activity, 0),
    )
    activity.binding.q.layoutManager = LinearLayoutManager(activity)
    activity.binding.q.adapter = activity.transcriptionAdapter

    val recordingType = activity.recordingType
    if (recordingType != null) {
        activity.transcriptionAdapter.sourceType = recordingType
    }
    activity.updateHintBar()

    activity.updateSpeakerToggle()
    activity.binding.j.setOnClickListener(RecordingFileResultClickListener(activity, 10))

    // Only the literal status "FAILED" selects the alternate visibility set. Any other value,
    // including null, shows f and j and hides k.
    if (activity.syncStatus == "FAILED") {
        activity.binding.f.visibility = android.view.View.GONE
        activity.binding.j.visibility = android.view.View.GONE
        activity.binding.k.visibility = android.view.View.VISIBLE
    } else {
        activity.binding.f.visibility = android.view.View.VISIBLE
        activity.binding.j.visibility = android.view.View.VISIBLE
        activity.binding.k.visibility = android.view.View.GONE
    }

    activity.hideSyncBanner()

    val currentAdapter = activity.transcriptionAdapter
    val speakerDisplayEnabled = activity.speakerDisplayEnabled
    // The full refresh runs only when the flag actually changes, so no rebind happens if it
    // already matches.
    if (currentAdapter.interactive != speakerDisplayEnabled) {
        currentAdapter.interactive = speakerDisplayEnabled
        currentAdapter.notifyDataSetChanged()
    }
    val serverNoteId = activity.noteId
    // This load is launched on the lifecycle scope and is not awaited, so it runs alongside the
    // rest of this setup.
    if (serverNoteId != null) {
        activity.lifecycleScope.launch(Dispatchers.Main) { activity.loadRecordingFileResult(serverNoteId) }
    }
    activity.binding.m.setOnClickListener(RecordingFileResultClickListener(activity, 0))
    activity.onBackPressedDispatcher.addCallback(activity, RecordingFileResultActivity.BackPressedCallback(activity))
    activity.binding.o.setOnClickListener(RecordingFileResultClickListener(activity, 1))
    activity.binding.n.setOnClickListener(RecordingFileResultClickListener(activity, 2))
    activity.binding.e.setOnClickListener(RecordingFileResultClickListener(activity, 3))
    activity.binding.g.setOnClickListener(RecordingFileResultClickListener(activity, 4))
    activity.binding.f.setOnClickListener(RecordingFileResultClickListener(activity, 5))
    activity.binding.c.setOnClickListener(RecordingFileResultClickListener(activity, 6))
    activity.binding.i.setOnClickListener(RecordingFileResultClickListener(activity, 7))
    activity.binding.b.setOnClickListener(RecordingFileResultClickListener(activity, 8))
    activity.binding.h.setOnClickListener(RecordingFileResultClickListener(activity, 9))

    activity.binding.q.addOnScrollListener(RecordingFileResultActivity.ScrollPositionListener(activity))

    // Each of the seven LiveData streams is observed with the activity as lifecycle owner. Indices
    // 2 through 8 route each stream to its own handler.
    val observerCallback6 = RecordingFileResultCallback(activity, 2)
    activity.viewModel.segments.observe(activity, ObserverFunctionWrapper(15, observerCallback6))
    val observerCallback7 = RecordingFileResultCallback(activity, 3)
    activity.viewModel.loading.observe(activity, ObserverFunctionWrapper(15, observerCallback7))
    val observerCallback = RecordingFileResultCallback(activity, 4)
    activity.viewModel.hasMore.observe(activity, ObserverFunctionWrapper(15, observerCallback))
    val observerCallback2 = RecordingFileResultCallback(activity, 5)
    activity.viewModel.errorMessage.observe(activity, ObserverFunctionWrapper(15, observerCallback2))
    val observerCallback3 = RecordingFileResultCallback(activity, 6)
    activity.viewModel.loaded.observe(activity, ObserverFunctionWrapper(15, observerCallback3))
    val observerCallback4 = RecordingFileResultCallback(activity, 7)
    activity.viewModel.loadComplete.observe(activity, ObserverFunctionWrapper(15, observerCallback4))
    val observerCallback5 = RecordingFileResultCallback(activity, 8)
    activity.viewModel.empty.observe(activity, ObserverFunctionWrapper(15, observerCallback5))

    // reloadNote runs first, and the extra flag is checked again afterwards. With a failed sync,
    // the current switch state is pushed on IO. Otherwise, only a disabled switch is pushed, as
    // false. Nothing is sent without a noteId.
    if (activity.hasSpeakerDisplayExtra) {
        activity.reloadNote()
        if (activity.hasSpeakerDisplayExtra) {
            if (activity.syncStatus == "FAILED") {
                val syncSwitchState = activity.speakerDisplayEnabled
                val syncNoteId = activity.noteId
                if (syncNoteId != null) {
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        SpeakerDisplayUpdater2(activity, syncNoteId, syncSwitchState).run()
                    }
                }
            } else if (!activity.speakerDisplayEnabled) {
                val syncNoteId = activity.noteId
                if (syncNoteId != null) {
                    activity.lifecycleScope.launch {
                        SpeakerDisplayUpdater2(activity, syncNoteId, false).run()
                    }
                }
            }
        }
    }

    // A completed transcription stops remote paging: hasMore is forced to false, so no further
    // pages are requested.
    if (activity.unusedFlag) {
        activity.viewModel.useLocalOnly = true
        activity.viewModel.mutableHasMore.setValue(false)
    }

    // When unusedFlag is set, page 0 is loaded, which also equals currentPage in that case.
    // Otherwise, the resume page computed above is loaded.
    activity.loadTranscriptionPage(if (!activity.unusedFlag) activity.currentPage else 0)
}
