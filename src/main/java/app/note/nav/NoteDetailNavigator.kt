/*
 * Routes a tapped note to the screen that fits its type and processing state, fetching the note's
 * server detail first when local data cannot decide. openNote branches on the note type. Voice
 * notes go by recordingType, sumStatus, endTime and transcriptionStatus, documents by an analysis
 * status read from metadata, and TEXTVIEO notes by a playVideo value from a fresh server fetch.
 * When a fetch is needed, onLoadingChange(true) is called before the coroutine starts and
 * onLoadingChange(false) is called in its finally block, and a fetched detail's times are written
 * to the local database before the screen opens. The open* helpers only build an Intent from the
 * note id, scenario and any preloaded detail, then start it from the given Context.
 */
package app.note.nav

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

/**
 * Holds no fields, so every call works only from its parameters and keeps no Context or Activity
 * between calls.
 */
object NoteDetailNavigator {

    /**
     * Runs synchronously on the calling thread; from openNote that is the lifecycleScope
     * coroutine, not Dispatchers.IO. It writes only when at least one server time parses and the
     * local note lacks a start or an end time. A server time that is null or fails to parse keeps
     * the local value. Example: local start 1000 and end null, server start parsing to 900 and end
     * to 2000, stores start 900 and end 2000.
     */
    fun updateLocalNoteTime(context: Context, dto: NoteDetailDTO) {
        try {
            val database = QuickNoteDatabase.getDatabase(context)
            val localNote = database.noteDao().getNoteById(dto.id)
            if (localNote != null) {
                val startTimeMillis = dto.startTime?.let { parseTimeToMillis(it) }
                val endTimeMillis = dto.endTime?.let { parseTimeToMillis(it) }
                if (startTimeMillis != null || endTimeMillis != null) {
                    // If both local times are already set, server values never overwrite them. If
                    // only one is missing, the other one is still replaced whenever its server
                    // value parses.
                    if (localNote.startTime == null || localNote.endTime == null) {
                        val updatedNote = localNote.copy(
                            startTime = startTimeMillis ?: localNote.startTime,
                            endTime = endTimeMillis ?: localNote.endTime
                        )
                        database.noteDao().updateNote(updatedNote)
                    }
                }
            }
        } catch (e: Exception) {
            // Any DAO or parsing failure is logged and swallowed, so the caller still goes on to
            // open a screen.
            Log.e("NoteDetailNavigator", "更新笔记时间到本地数据库失败: noteId=${dto.id}", e)
        }
    }

    /**
     * Returns the first non-blank value among the keys, checked in list order, so "analysisStatus"
     * wins over the snake_case and longer variants. A non-String value is turned into text with
     * toString(). A null or blank value falls through to the next key. The result is null when
     * metadata is null or no key gives text.
     */
    fun getDocumentAnalysisStatus(note: Note): String? {
        val metadata = note.metadata ?: return null
        val keys = listOf(
            "analysisStatus", "analysis_status",
            "documentAnalysisStatus", "document_analysis_status",
            "documentStatus", "document_status"
        )
        for (key in keys) {
            val rawValue = metadata[key]
            when (rawValue) {
                is String -> if (rawValue.isNotBlank()) return rawValue
                null -> continue
                else -> {
                    val stringValue = rawValue.toString()
                    if (stringValue.isNotBlank()) return stringValue
                }
            }
        }
        return null
    }

    /**
     * 从 metadata 中读取文档分析角色
     */
    private fun getDocumentAnalysisRole(note: Note): String? {
        // Uses the same first-non-blank lookup as getDocumentAnalysisStatus over the role keys.
        // openDocumentAnalysis uses it only when no preloaded detail gives a role, and falls back
        // to READER when it returns null.
        val metadata = note.metadata ?: return null
        val keys = listOf(
            "analysisRole", "analysis_role",
            "documentAnalysisRole", "document_analysis_role"
        )
        for (key in keys) {
            val rawValue = metadata[key]
            when (rawValue) {
                is String -> if (rawValue.isNotBlank()) return rawValue
                null -> continue
                else -> {
                    val stringValue = rawValue.toString()
                    if (stringValue.isNotBlank()) return stringValue
                }
            }
        }
        return null
    }

    /**
     * 打开笔记详情页
     * @param context Context
     * @param lifecycleScope LifecycleCoroutineScope，用于启动协程
     * @param api QuickNoteApiService
     * @param note 要打开的笔记
     * @param onLoadingChange 加载状态变化回调（用于显示/隐藏 ProgressBar）
     */
    fun openNote(
        context: Context,
        lifecycleScope: LifecycleCoroutineScope,
        api: QuickNoteApiService,
        note: Note,
        onLoadingChange: (Boolean) -> Unit
    ) {
        // Types other than VOICE, DOCUMENT and TEXTVIEO open nothing. Only the paths that launch a
        // network fetch call onLoadingChange.
        when (note.type) {
            NoteType.VOICE -> {
                // True only when recordingType is FILE in any letter case, since uppercase() is
                // compared. A null recordingType gives false.
                val isRealtimeRecording = note.recordingType?.uppercase() == "FILE"

                if (note.recordingType?.uppercase() == "REALTIME") {
                    // 实时语音笔记：根据sumStatus和录音是否结束决定打开哪个页面
                    // 如果sumStatus为"yes"，直接打开主笔记详情页
                    // 如果sumStatus不为"yes"，检查录音是否已结束：
                    //   - 录音已结束且transcriptionStatus为"COMPLETED"：打开REALTIME_FILE_RESULT页面
                    //   - 录音已结束的其他情况：打开主笔记详情页
                    //   - 录音未结束（endTime为空）：先请求笔记详情再决定
                    if (note.sumStatus == "yes") {
                        // sumStatus为"yes"，直接打开主笔记详情页（无论是否有endTime）
                        openRecordingDetail(context, note, null)
                        return
                    } else if (note.endTime != null) {
                        // 录音已结束（endTime不为空）
                        val isCompleted = note.transcriptionStatus?.uppercase() == "COMPLETED"
                        // The sumStatus check always holds here, because the "yes" case returned
                        // above, so the branch turns on the COMPLETED check alone.
                        if (isCompleted && note.sumStatus != "yes") {
                            // 录音已结束但未生成总结（transcriptionStatus="COMPLETED" 且 sumStatus≠"yes"），打开REALTIME_FILE_RESULT页面
                            openRecordingResult(context, note, null, "REALTIME")
                            return
                        } else {
                            // 其他情况，打开主笔记详情页
                            openRecordingDetail(context, note, null)
                            return
                        }
                    }

                    // Reached only for a REALTIME note whose sumStatus is not "yes" and whose
                    // endTime is null.
                    onLoadingChange(true)

                    // 请求笔记详情后根据sumStatus决定跳转：
                    // sumStatus为"yes" -> 打开主笔记详情页
                    // sumStatus其他值 -> 打开REALTIME_FILE_RESULT页面
                    lifecycleScope.launch {
                        try {
                            var noteDetail: NoteDetailDTO? = null
                            try {
                                // Only the API call runs on Dispatchers.IO. The code after it,
                                // including startActivity, resumes on the lifecycleScope
                                // dispatcher.
                                val response = withContext(Dispatchers.IO) {
                                    api.getNoteById(note.id)
                                }
                                // A detail counts only when both the HTTP status and the body's
                                // own success flag are good. Otherwise noteDetail stays null and
                                // the local sumStatus decides.
                                if (response.isSuccessful && response.body()?.isSuccess() == true) {
                                    noteDetail = response.body()?.data
                                }
                            } catch (e: Exception) {
                                // Cancellation is rethrown so that a destroyed lifecycle stops
                                // here instead of logging and navigating. The finally block still
                                // hides the loading state.
                                if (e is CancellationException) throw e
                                android.util.Log.e(
                                    "NoteDetailNavigator",
                                    "获取实时语音笔记详情失败: noteId=${note.id}",
                                    e
                                )
                            }

                            if (noteDetail != null) {
                                // Stores the server start and end times locally before the screen
                                // opens.
                                updateLocalNoteTime(context, noteDetail)

                                // A null server sumStatus falls back to the local one. Example:
                                // server null and local "yes" opens the detail page with the
                                // fetched detail preloaded.
                                val currentSumStatus = noteDetail.sumStatus
                                    ?: note.sumStatus

                                if (currentSumStatus == "yes") {
                                    openRecordingDetail(context, note, noteDetail)
                                } else {
                                    // Unlike the endTime path above, every non-"yes" status lands
                                    // on the result page here, whatever the transcriptionStatus
                                    // is.
                                    openRecordingResult(context, note, noteDetail, "REALTIME")
                                }
                            } else {
                                // 如果API调用失败，使用本地数据判断
                                if (note.sumStatus == "yes") {
                                    openRecordingDetail(context, note, null)
                                } else {
                                    openRecordingResult(context, note, null, "REALTIME")
                                }
                            }
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            android.util.Log.e(
                                "NoteDetailNavigator",
                                "获取实时语音笔记详情异常: noteId=${note.id}",
                                e
                            )
                            // 如果API调用异常，使用本地数据判断
                            if (note.sumStatus == "yes") {
                                openRecordingDetail(context, note, null)
                            } else {
                                openRecordingResult(context, note, null, "REALTIME")
                            }
                        } finally {
                            // Runs after success, failure or cancellation, so the loading
                            // indicator is cleared on every exit of the coroutine.
                            onLoadingChange(false)
                        }
                    }
                    // openNote returns at once, and the navigation happens later when the
                    // coroutine resumes.
                    return
                } else {
                    // 非 FILE 类型录音：sumStatus == "yes" 打开总结详情页，否则打开结果页
                    if (!isRealtimeRecording) {
                        // Covers every recordingType other than REALTIME and FILE, null included.
                        // The result page gets no recordingType extra on this path.
                        if (note.sumStatus == "yes") {
                            openRecordingDetail(context, note, null)
                        } else {
                            openRecordingResult(context, note, null, null)
                        }
                        return
                    }

                    // FILE 录音：本地已有摘要，直接打开总结详情页
                    if (!note.summary.isNullOrBlank()) {
                        // A non-blank local summary wins over any transcriptionStatus, so such a
                        // FILE note never reaches the progress screen.
                        openRecordingDetail(context, note, null)
                        return
                    }

                    // FILE 录音：根据 transcriptionStatus 分支
                    //    - UPLOADED / CANCELLED / PENDING / FAILED：打开 RecordingFileProgressActivity 并提示开始
                    //    - TRANSCRIBING / PROCESSING / ANALYZING：打开 RecordingFileProgressActivity 展示进度
                    //    - COMPLETED：已总结打开总结详情页，否则打开 RecordingFileResultActivity
                    //    - 其他：拉取笔记详情，用返回的 transcriptionStatus 再分支
                    val transcriptionStatus = note.transcriptionStatus?.uppercase() ?: "PENDING"

                    // A null status counts as PENDING. A lower-case "completed" becomes COMPLETED
                    // and is handled here.
                    if (transcriptionStatus == "COMPLETED") {
                        if (note.sumStatus == "yes") {
                            // 已生成总结（sumStatus=="yes"）直接进总结详情页
                            openRecordingDetail(context, note, null)
                        } else {
                            // 仅转录完成：进结果页
                            openRecordingResult(context, note, null, null)
                        }
                        return
                    }

                    // UPLOADED, CANCELLED, PENDING and FAILED open the progress screen with
                    // should_prompt_start true. The in-flight states pass false.
                    when (transcriptionStatus) {
                        "UPLOADED", "CANCELLED" -> {
                            openRecordingProgress(context, note, transcriptionStatus, true)
                        }
                        "TRANSCRIBING", "PROCESSING", "ANALYZING" -> {
                            openRecordingProgress(context, note, transcriptionStatus, false)
                        }
                        "PENDING", "FAILED" -> {
                            openRecordingProgress(context, note, transcriptionStatus, true)
                        }
                        else -> {
                            // 未知状态：避免误把“已上传”当作“已完成”，先拉详情再决策
                            if (note.sumStatus == "yes") {
                                openRecordingDetail(context, note, null)
                                return
                            }
                            // Only an unrecognised status on a note whose sumStatus is not "yes"
                            // reaches this fetch.
                            onLoadingChange(true)
                            lifecycleScope.launch {
                                try {
                                    var noteDetail: NoteDetailDTO? = null
                                    try {
                                        val response = withContext(Dispatchers.IO) { api.getNoteById(note.id) }
                                        if (response.isSuccessful && response.body()?.isSuccess() == true) {
                                            noteDetail = response.body()?.data
                                        }
                                    } catch (e: Exception) {
                                        if (e is CancellationException) throw e
                                        Log.e("NoteDetailNavigator", "获取文件录音笔记详情失败: noteId=${note.id}", e)
                                    }

                                    if (noteDetail != null) {
                                        updateLocalNoteTime(context, noteDetail)
                                        // The server status is normalised like the local one, so
                                        // null becomes PENDING. Unlike the local COMPLETED branch,
                                        // a server COMPLETED opens the result page with the detail
                                        // preloaded and does not look at sumStatus. Any other
                                        // unknown server value opens the progress screen with the
                                        // prompt.
                                        val trimmedSyncStatus = noteDetail.transcriptionStatus?.uppercase() ?: "PENDING"
                                        when (trimmedSyncStatus) {
                                            "TRANSCRIBING", "PROCESSING", "ANALYZING" ->
                                                openRecordingProgress(context, note, trimmedSyncStatus, false)
                                            "UPLOADED", "CANCELLED", "PENDING", "FAILED" ->
                                                openRecordingProgress(context, note, trimmedSyncStatus, true)
                                            "COMPLETED" ->
                                                openRecordingResult(context, note, noteDetail, null)
                                            else ->
                                                openRecordingProgress(context, note, trimmedSyncStatus, true)
                                        }
                                    } else {
                                        // An unsuccessful response or a fetch exception falls back
                                        // to the progress screen as PENDING with the start prompt.
                                        openRecordingProgress(context, note, "PENDING", true)
                                    }
                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    // Any other non-cancellation exception in this coroutine, such
                                    // as one from starting an activity, tries the same PENDING
                                    // progress screen.
                                    openRecordingProgress(context, note, "PENDING", true)
                                } finally {
                                    onLoadingChange(false)
                                }
                            }
                            return
                        }
                    }
                }
            }
            NoteType.DOCUMENT -> {
                // Shows no loading state, because the status comes from local metadata. No detail
                // is preloaded, so openDocumentAnalysis goes by the metadata status and falls back
                // to PENDING.
                lifecycleScope.launch {
                    // The document screens are opened by the note's analysis status (the role comes from its metadata).
                    openDocumentAnalysis(context, note, null, getDocumentAnalysisStatus(note))
                }
            }
            NoteType.TEXTVIEO -> {
                // Shown before the launch. The finally block below hides it once the playVideo
                // branch returns or throws.
                onLoadingChange(true)

                lifecycleScope.launch {
                    try {
                        // 调用API获取笔记详情，然后根据PlayVideo来决定跳转逻辑
                        var noteDetail: NoteDetailDTO? = null
                        try {
                            // This path always asks the server, because playVideo is read only
                            // from the fetched detail's metadata and never from the local note.
                            val response = withContext(Dispatchers.IO) {
                                api.getNoteById(note.id)
                            }

                            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                                noteDetail = response.body()?.data
                            }
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            android.util.Log.e("NoteDetailNavigator", "获取笔记详情失败: noteId=${note.id}", e)
                        }

                        // Only a non-blank String under "playVideo" in the server metadata opens
                        // the detail page. A failed fetch, a non-string value or a blank value
                        // hands the note to TtsNoteClickHandler (home when it can't be routed).
                        val playVideo = (noteDetail?.metadata?.get("playVideo") as? String)

                        // Example: playVideo "abc" opens the detail page with the fetched detail
                        // preloaded. A Boolean true fails the String cast and takes the else
                        // branch.
                        if (!playVideo.isNullOrBlank()) {
                            openRecordingDetail(context, note, noteDetail)
                        } else {
                            // 无 PlayVideo：the text-to-speech screen its transcription and synthesis status name
                            // (the detail fetched above, else the router fetches it and goes home on failure)
                            val router = TtsNoteClickHandler(context, api, note, onLoadingChange)
                            // With a fetched detail the router is given it through dispatch, so it
                            // is reused. With no detail the router is invoked with no argument.
                            noteDetail?.let { router.dispatch(it) } ?: router()
                        }
                    } catch (e: Exception) {
                        // Because cancellation is rethrown, the home fallback runs only for real
                        // failures.
                        if (e is CancellationException) throw e
                        // 兜底：跳转到首页
                        Log.e("NoteDetailNavigator", "获取笔记详情异常", e)
                        // The fallback opens MainActivity with the navigate_to_home extra set to
                        // true.
                        val intent = Intent(context, com.solvenia.vv.ui.MainActivity::class.java)
                        intent.putExtra(
                            "navigate_to_home" /* NoteEditActivity.EXTRA_NAVIGATE_TO_HOME; that screen is missing */,
                            true
                        )
                        context.startActivity(intent)
                    } finally {
                        onLoadingChange(false)
                    }
                }
            }

            else -> {
                // 其他类型不处理
            }

        }
    }

    /**
     * 打开录音转写进度页面（FILE 类型或待转录）
     */
    private fun openRecordingProgress(context: Context, note: Note, status: String, shouldPromptStart: Boolean) {
        // status arrives upper-cased from openNote, for example "PENDING". shouldPromptStart is
        // true for the states that wait to be started and false for those already running.
        val intent = android.content.Intent(context, RecordingFileProgressActivity::class.java).apply {
            putExtra("note_id", note.id)
            putExtra("transcription_scenario", note.scenario)
            putExtra("initial_status", status)
            putExtra("should_prompt_start", shouldPromptStart)
        }
        // Started from the given Context with no added flags. Android requires
        // FLAG_ACTIVITY_NEW_TASK when that Context is not an Activity.
        context.startActivity(intent)
    }

    /**
     * 打开录音结果页面（已完成但未总结，或有分析结果的语音笔记）
     */
    internal fun openRecordingResult(
        context: Context,
        note: Note,
        preloadedDetail: NoteDetailDTO?,
        recordingType: String?
    ) {
        // recordingType is added only when non-null; openNote passes "REALTIME" or null. A
        // preloaded detail is serialised to JSON with a new Gson instance under noteDetailJson.
        val intent = android.content.Intent(context, RecordingFileResultActivity::class.java).apply {
            putExtra("note_id", note.id)
            putExtra("transcription_scenario", note.scenario)
            if (recordingType != null) {
                putExtra("recordingType", recordingType)
            }
            if (preloadedDetail != null) {
                val detailJson = com.google.gson.Gson().toJson(preloadedDetail)
                putExtra("noteDetailJson", detailJson)
            }
        }
        context.startActivity(intent)
    }

    /**
     * 打开录音详情页面
     */
    internal fun openRecordingDetail(context: Context, note: Note, preloadedDetail: NoteDetailDTO?) {
        // This screen gets the id under "noteId", while the progress and result screens get
        // "note_id".
        val intent = android.content.Intent(context, RecordingDetailHostActivity::class.java).apply {
            putExtra("noteId", note.id)
            putExtra("title", note.title)
            // 传递transcriptionSyncStatus让详情页判断状态（来自metadata）
            (note.metadata?.get("transcriptionSyncStatus") as? String)?.let { ts ->
                putExtra("transcriptionSyncStatus", ts)
            }
            // 如果有预加载的数据，以 JSON 形式传递笔记详情
            if (preloadedDetail != null) {
                // Uses the same JSON key as openRecordingResult, so both voice screens receive the
                // detail the same way.
                val noteJson = com.google.gson.Gson().toJson(preloadedDetail)
                putExtra("noteDetailJson", noteJson)
            }
        }
        context.startActivity(intent)
    }

    /**
     * 解析ISO 8601时间字符串为毫秒时间戳
     */
    private fun parseTimeToMillis(timeStr: String): Long? {
        // Tries the patterns in order and returns the first successful parse as epoch
        // milliseconds, or null when all fail. Example: a value with fractional seconds and a
        // trailing Z matches the first pattern and is read in UTC. The same value without the Z
        // fails both Z patterns and matches the third, read in local time.
        return try {
            val formats = listOf(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss"
            )

            for (format in formats) {
                try {
                    // SimpleDateFormat.parse(String) stops reading once the pattern is used up, so
                    // the longer patterns come first. A value ending in Z is read in UTC, and
                    // any other value in the device's default time zone.
                    val sdf = SimpleDateFormat(format, Locale.getDefault())
                    if (format.endsWith("'Z'")) sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val date = sdf.parse(timeStr)
                    if (date != null) return date.time
                    break
                } catch (e: Exception) {
                    // A ParseException from one pattern moves on to the next pattern.
                    continue
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 打开文档分析页面（正常流程）
     */
    private fun openDocumentAnalysis(
        context: Context,
        note: Note,
        preloadedDetail: DocumentAnalysisResponse?,
        status: String?
    ) {
        // The status comes from the preloaded detail, then the passed status, then PENDING, and is
        // upper-cased. Example: no detail and status "completed" opens the report screen. No
        // detail and no status opens the progress screen with the start prompt.
        val normalizedStatus = (preloadedDetail?.analysisStatus ?: status)?.uppercase() ?: "PENDING"
        if (normalizedStatus == "COMPLETED") {
            val intent = // The document screens are not in the build yet, so they are named by class name
            android.content.Intent().setClassName(context, "com.solvenia.vv.ui.document.DocumentAnalysisReportActivity").apply {
                putExtra("note_id", note.id)
                putExtra("analysis_type", note.scenario)
                // 传递transcriptionSyncStatus让分析页判断状态（来自metadata）
                (note.metadata?.get("transcriptionSyncStatus") as? String)?.let { ts ->
                    putExtra("transcriptionSyncStatus", ts)
                }
                if (preloadedDetail != null) {
                    // The report screen receives the detail as an object extra under
                    // extra_initial_detail, not as JSON like the voice screens.
                    putExtra("extra_initial_detail", preloadedDetail)
                }
                putExtra("extra_skip_fetch", false)
            }
            context.startActivity(intent)
        } else {
            // Every status other than COMPLETED opens the progress screen. Only PENDING and
            // CANCELLED ask to start, and only TYPE_CHECKING and TYPE_MISMATCH ask for the
            // type-mismatch dialog, so FAILED sets both flags false.
            val shouldPromptStart =
                normalizedStatus == "PENDING" || normalizedStatus == "CANCELLED"
            val shouldShowTypeMismatchDialog =
                normalizedStatus == "TYPE_CHECKING" || normalizedStatus == "TYPE_MISMATCH"
            val fallbackAnalysisRole = getDocumentAnalysisRole(note)
            // The role comes from the detail, then from metadata, then READER, and is upper-cased.
            // Example: no detail and metadata "reader" gives "READER". Only the progress screen
            // receives a role.
            val resolvedAnalysisRole =
                (preloadedDetail?.analysisRole ?: fallbackAnalysisRole ?: "READER").uppercase()

            val intent =
                android.content.Intent().setClassName(context, "com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity").apply {
                    putExtra("note_id", note.id)
                    putExtra("analysis_type", note.scenario)
                    putExtra(
                        "initial_status",
                        normalizedStatus
                    )
                    putExtra(
                        "should_prompt_start",
                        shouldPromptStart
                    )
                    putExtra(
                        "should_show_type_mismatch_dialog",
                        shouldShowTypeMismatchDialog
                    )
                    if (preloadedDetail != null) {
                        // The progress screen's detail key is initial_detail, without the extra_
                        // prefix used for the report screen.
                        putExtra("initial_detail", preloadedDetail)
                    }
                    putExtra(
                        "analysis_role",
                        resolvedAnalysisRole
                    )
                }
            context.startActivity(intent)
        }
    }

}
