/*
 * Loads paginated transcription segments for a note from QuickNoteApiService and publishes them
 * through LiveData pairs, where each public read-only view wraps a private-style mutable holder.
 * Server maps are converted to TranscriptionSegment, overlaid with locally stored edits when
 * preferLocal is set, saved through TranscriptionManager, then merged into cachedSegments, which
 * accumulates pages until a page-0 load resets it. On a failed response or an exception, it falls
 * back to local pages when preferLocal is set. Either way it updates hasMore, loadComplete and
 * empty, and loading always ends false.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.document.analysis.TodoSectionComparator
import app.voice.TranscriptionManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import org.koin.java.KoinJavaComponent

class RecordingFileResultViewModel : ViewModel() {

    val apiService: QuickNoteApiService = KoinJavaComponent.get(QuickNoteApiService::class.java)

    val mutableSegments = MutableLiveData<List<TranscriptionSegment>>()
    val segments: LiveData<List<TranscriptionSegment>> = mutableSegments

    val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading
    /**
     * Returns the mutable holder itself, not the read-only loading view.
     */
    val isLoading get() = mutableLoading

    val mutableHasMore = MutableLiveData<Boolean>()
    val hasMore: LiveData<Boolean> = mutableHasMore

    val mutableErrorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = mutableErrorMessage

    val mutableLoaded = MutableLiveData<String>()
    val loaded: LiveData<String> = mutableLoaded

    val mutableLoadComplete = MutableLiveData(false)
    val loadComplete: LiveData<Boolean?> = mutableLoadComplete

    val mutableEmpty = MutableLiveData(false)
    val empty: LiveData<Boolean?> = mutableEmpty
    val isEmpty get() = mutableEmpty

    /**
     * Running, sorted list of every page loaded so far; segments always receives a copy of it.
     */
    val cachedSegments = mutableListOf<TranscriptionSegment>()

    /**
     * Must be assigned before loadTranscriptions runs with useLocalOnly false, since every
     * successful response reaches saveTranscriptionSegments.
     */
    lateinit var transcriptionManager: TranscriptionManager

    /**
     * When true, loadTranscriptions only reports no further pages and returns without changing
     * segments.
     */
    var useLocalOnly = false

    suspend fun loadTranscriptions(noteId: String, page: Int, size: Int, preferLocal: Boolean) {
        try {
            try {
                if (useLocalOnly) {
                    mutableHasMore.value = false
                    return
                }

                val response = apiService.getTranscriptions(noteId, page, size, null, null)
                if (response.isSuccessful && response.body() != null && response.body()!!.isSuccess()) {
                    // Missing or wrongly typed data, content or total fall back to an empty map,
                    // an empty list or 0.
                    val map = (response.body()!!.data as? Map<*, *>) ?: emptyMap<Any, Any>()
                    val list = (map["content"] as? List<*>) ?: emptyList<Any>()
                    val total = (map["total"] as? Number)?.toLong() ?: 0L

                    // An item that fails conversion, such as a null entry hitting the non-null
                    // assertion, is logged and dropped rather than failing the page.
                    val serverResult = list.mapNotNull { item ->
                        val segment = item as Map<*, *>?
                        try {
                            // Each field is read under its snake_case key first, then its
                            // camelCase key.
                            val speakerId = (segment!!["speaker_id"] ?: segment["speakerId"]) as? String ?: ""
                            val speakerName = (segment["speaker_name"] ?: segment["speakerName"]) as? String ?: ""
                            // A blank name is derived from the id; for example, "speaker_3"
                            // becomes 人物3, while "Guest-x" has no numeric suffix and becomes 人物1.
                            val resolvedName = speakerName.ifBlank {
                                when {
                                    speakerId.startsWith("speaker_") -> "人物${speakerId.removePrefix("speaker_").toIntOrNull() ?: 1}"
                                    speakerId.startsWith("Guest-") -> "人物${speakerId.removePrefix("Guest-").toIntOrNull() ?: 1}"
                                    else -> "人物1"
                                }
                            }
                            TranscriptionSegment(
                                id = (segment["id"] as? Number)?.toLong() ?: (segment["id"]?.toString()?.toLongOrNull() ?: 0L),
                                speakerId = speakerId.ifBlank { "speaker_1" },
                                speakerName = resolvedName,
                                speakerColor = (segment["speaker_color"] ?: segment["speakerColor"]) as? String ?: "#3B82F6",
                                text = (segment["segment_text"] ?: segment["segmentText"]) as? String ?: "",
                                startTime = ((segment["start_time"] ?: segment["startTime"]) as? Number)?.toLong() ?: 0L,
                                endTime = ((segment["end_time"] ?: segment["endTime"]) as? Number)?.toLong() ?: 0L,
                                confidence = (segment["confidence"] as? Number)?.toFloat() ?: 0f
                            )
                        } catch (e: Exception) {
                            android.util.Log.e("RecordingFileResultVM", "[从服务器加载] 转换分段失败", e)
                            null
                        }
                    }

                    val localSegments = if (preferLocal) transcriptionManager.findNoteById(noteId) else emptyList()
                    val localMap = localSegments.associateBy { it.id }
                    // A local segment with the same id overrides the server's speakerName and
                    // text, keeping the server's timing and other fields.
                    val mergedSegments = serverResult.map { seg ->
                        val local = localMap[seg.id]
                        if (local != null) seg.copy(
                            speakerName = local.speakerName,
                            text = local.text
                        ) else seg
                    }

                    val totalLoaded = cachedSegments.size + serverResult.size

                    // For example, with 20 cached, 20 received, size 20 and total 50: 40 < 50 and
                    // 20 >= 20, so more pages remain. A short page ends paging even if total is
                    // larger.
                    val pageHasMore = totalLoaded < total && serverResult.size >= size

                    // Local entries come first, so on an id collision distinctBy keeps the local
                    // copy. The save call is told this is the last page when pageHasMore is false.
                    val allSegments = (localSegments + mergedSegments).distinctBy { it.id }
                    transcriptionManager.saveTranscriptionSegments(noteId, allSegments, page, size, !pageHasMore)

                    // Page 0 starts a fresh list; later pages add to it, with earlier cached
                    // entries winning duplicate ids before re-sorting.
                    if (page == 0) cachedSegments.clear()
                    val combinedSegments = (cachedSegments + allSegments).distinctBy { it.id }
                    cachedSegments.clear()
                    cachedSegments.addAll(combinedSegments.sortedWith(TodoSectionComparator(5)))
                    // Publishes a snapshot so observers never hold the list that later pages
                    // mutate.
                    mutableSegments.value = cachedSegments.toList()

                    mutableHasMore.value = pageHasMore
                    mutableLoadComplete.value = false
                    val localCount = transcriptionManager.deleteNoteById(noteId)
                    // Empty only when the count from deleteNoteById, the server total and the
                    // cache are all zero.
                    mutableEmpty.value = localCount == 0 && total == 0L && cachedSegments.isEmpty()
                } else {
                    android.util.Log.e("RecordingFileResultVM", "[从服务器加载] API调用失败: code=${response.code()}")
                    mutableErrorMessage.value = "服务异常: ${response.message()}"
                    // Fallback appends the requested local page; more pages are reported while the
                    // cache is smaller than the count returned by deleteNoteById.
                    if (preferLocal) {
                        val localSegments = transcriptionManager.getNotePage(noteId, page, size)
                        if (page == 0) cachedSegments.clear()
                        cachedSegments.addAll(localSegments)
                        mutableSegments.value = cachedSegments.toList()
                        val localCount = transcriptionManager.deleteNoteById(noteId)
                        mutableHasMore.value = cachedSegments.size < localCount
                    }
                    // Only the first page without local data decides whether the result is empty
                    if (preferLocal || page != 0) {
                        mutableLoadComplete.value = true
                        mutableEmpty.value = false
                    } else {
                        val localCount = transcriptionManager.deleteNoteById(noteId)
                        mutableLoadComplete.value = true
                        mutableEmpty.value = localCount == 0 && cachedSegments.isEmpty()
                    }
                }
            } catch (e: Exception) {
                // Rethrows cancellation so coroutine cancellation propagates instead of being
                // reported as a load failure.
                if (e is kotlinx.coroutines.CancellationException) throw e
                android.util.Log.e("RecordingFileResultVM", "[从服务器加载] 异常", e)
                mutableErrorMessage.value = "从服务器加载数据失败: ${e.message}"
                // Uses the same local fallback and empty-state rules as the unsuccessful-response
                // branch.
                if (preferLocal) {
                    val localSegments = transcriptionManager.getNotePage(noteId, page, size)
                    if (page == 0) cachedSegments.clear()
                    cachedSegments.addAll(localSegments)
                    mutableSegments.value = cachedSegments.toList()
                    val localCount = transcriptionManager.deleteNoteById(noteId)
                    mutableHasMore.value = cachedSegments.size < localCount
                }
                if (preferLocal || page != 0) {
                    mutableLoadComplete.value = true
                    mutableEmpty.value = false
                } else {
                    val localCount = transcriptionManager.deleteNoteById(noteId)
                    mutableLoadComplete.value = true
                    mutableEmpty.value = localCount == 0 && cachedSegments.isEmpty()
                }
            }
        } finally {
            // Runs on every exit, including the useLocalOnly early return and rethrown
            // cancellation.
            mutableLoading.value = false
        }
    }
}
