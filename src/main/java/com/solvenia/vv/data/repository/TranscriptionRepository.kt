/*
 * Keeps a local copy of a note's transcription segments, stored as one JSON string in a voice-note
 * row, in step with a paged server API. fetchPage decides whether a requested page comes from that
 * local JSON or from the server. Server pages fetched without a speaker or text filter go to
 * upsertLocalSegments, which creates the row or appends the segments it has not seen before.
 * safeParseLocal turns stored JSON into generic maps for paging, and calcSyncStatus compares local
 * and server segment counts. The row's segmentCount, lastFetchedPage and completion flag are
 * shared between these methods and drive later choices in fetchPage.
 */
package com.solvenia.vv.data.repository

import android.app.Application
import android.util.Log
import com.google.gson.Gson
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The database, voice-note DAO and one Gson instance are created once and reused by every method.
 */
class TranscriptionRepository(app: Application, private val api: QuickNoteApiService) {
    private val db = QuickNoteDatabase.getDatabase(app)
    private val voiceDao = db.localVoiceNoteDao()
    private val gson = Gson()
    companion object { private const val TAG = "TranscriptionRepo" }

    /**
     * Stored JSON is read into maps with the snake_case keys that localPage and the merge fallback
     * look up. Two segment shapes are tried in turn, and any failure ends as an empty list.
     */
    private fun safeParseLocal(json: String): List<Map<String, Any?>> {
        return try {
            try {
                val arr = gson.fromJson(json, Array<TranscriptionSegment>::class.java).toList()
                arr.map { seg ->
                    mapOf(
                        "id" to seg.id,
                        "speaker_id" to seg.speakerId,
                        "speaker_name" to seg.speakerName,
                        "speaker_color" to seg.speakerColor,
                        "segment_text" to seg.text,
                        "start_time" to seg.startTime,
                        "end_time" to seg.endTime,
                        "confidence" to seg.confidence
                    )
                }
            } catch (e: Exception) {
                // The second shape yields maps without id or confidence, with a fixed default
                // colour and both flags false.
                try {
                    val arr = gson.fromJson(json, Array<com.solvenia.vv.data.local.entity.TranscriptionSegment>::class.java).toList()
                    arr.map { seg ->
                        mapOf(
                            "speaker_name" to seg.speakerName,
                            "speaker_id" to seg.speakerId,
                            "segment_text" to seg.text,
                            "start_time" to seg.startTime,
                            "end_time" to seg.endTime,
                            "speaker_color" to "#1F2937",
                            "is_important" to false,
                            "is_todo" to false
                        )
                    }
                } catch (e2: Exception) {
                    // An empty result is treated by fetchPage as if there were no local data.
                    Log.e(TAG,"safeParseLocal: 降级解析为LocalSeg也失败", e2); emptyList()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG,"safeParseLocal: 解析本地转录数据失败", e); emptyList()
        }
    }

    // upsert新拉取的segments到本地存储，去重后合并
    // 接受 fetchedPage + pageSize 参数，计算 lastFetchedPage
    private suspend fun upsertLocalSegments(noteId: String, pageContent: List<Map<String, Any?>>, fetchedPage: Int = -1, pageSize: Int = 30) {
        // An empty page returns at once, so neither lastFetchedPage nor the completion flag moves.
        if (pageContent.isEmpty()) return
        try {
            // A missing row leads to an insert of this page alone; an existing row leads to a
            // merge.
            val existing = withContext(Dispatchers.IO) { voiceDao.getNoteByNoteId(noteId) }
            // 解析新拉取的segments（带speaker_name增强）
            val newSegs = pageContent.map { item ->
                val speakerId = item["speaker_id"]?.toString() ?: item["speakerId"]?.toString() ?: ""
                // Either key spelling is accepted. A blank name is derived from the speaker id,
                // e.g. "speaker_3" gives the number 3, "Guest-x" falls back to 1, and any other id
                // also gets 1.
                var speakerName = item["speaker_name"]?.toString() ?: item["speakerName"]?.toString() ?: ""
                if (speakerName.isBlank()) {
                    speakerName = when {
                        speakerId.startsWith("speaker_") -> "人物" + (speakerId.removePrefix("speaker_").toIntOrNull() ?: 1)
                        speakerId.startsWith("Guest-") -> "人物" + (speakerId.removePrefix("Guest-").toIntOrNull() ?: 1)
                        else -> "人物1"
                    }
                }
                // A missing or non-numeric id throws, and the outer catch drops the whole page,
                // not just that segment.
                TranscriptionSegment(
                    id = (item["id"] as? Number)?.toLong() ?: item["id"]?.toString()?.toLongOrNull() ?: throw IllegalArgumentException("segment id 不能为空"),
                    speakerId = speakerId,
                    speakerName = speakerName,
                    speakerColor = item["speaker_color"]?.toString() ?: item["speakerColor"]?.toString() ?: "#1F2937",
                    text = item["segment_text"]?.toString() ?: item["text"]?.toString() ?: item["segmentText"]?.toString() ?: "",
                    startTime = (item["start_time"] as? Number)?.toLong() ?: (item["startTime"] as? Number)?.toLong() ?: 0L,
                    endTime = (item["end_time"] as? Number)?.toLong() ?: (item["endTime"] as? Number)?.toLong() ?: 0L,
                    confidence = (item["confidence"] as? Number)?.toFloat() ?: 0f
                )
            }
            // On first insert the page is stored as fetched, with no de-duplication.
            if (existing == null) {
                val json = gson.toJson(newSegs)
                val charCount = newSegs.sumOf { it.text.length }
                // 从已有笔记数据补全title/scenario等字段
                val note = withContext(Dispatchers.IO) { db.noteDao().getNoteById(noteId) }
                val scenario = note?.scenario ?: "通用录音"
                // The title is kept only when it is non-blank and differs from the scenario;
                // otherwise the scenario, or the default scenario text when no note exists, is
                // used.
                val title = note?.title?.takeIf { it.isNotBlank() && it != scenario } ?: scenario
                // lastFetchedPage stays -1 when no page number was passed, and fetchPage then
                // never forces a server fetch for later pages.
                withContext(Dispatchers.IO) { voiceDao.insert(LocalVoiceNoteEntity(
                    0L, noteId = noteId, title = title, scenario = scenario,
                    transcriptionJson = json, status = "SUCCESS",
                    serverNoteId = noteId,
                    createdAt = System.currentTimeMillis(), lastUpdatedAt = System.currentTimeMillis(),
                    null, null, null, "",
                    segmentCount = newSegs.size,
                    charCount = charCount,
                    newSegs.size - 1,
                    lastFetchedPage = if (fetchedPage >= 0) fetchedPage else -1
                )) }
            } else {
                // Empty or "[]" JSON counts as no segments, and the new page becomes the whole
                // list.
                val existingJson = existing.transcriptionJson
                // 先尝试正常parse，失败则用safeParseLocal降级
                val mergedList = if (existingJson.isEmpty() || existingJson == "[]") {
                    emptyList()
                } else {
                    try {
                        // If the direct parse fails, safeParseLocal's maps are rebuilt into
                        // segments. Ids missing from the second shape become 0.
                        gson.fromJson(existingJson, Array<TranscriptionSegment>::class.java).toList()
                    } catch (e: Exception) {
                        val fallback = safeParseLocal(existingJson)
                        fallback.mapNotNull { m ->
                            try {
                                TranscriptionSegment(
                                    id = (m["id"] as? Number)?.toLong() ?: m["id"]?.toString()?.toLongOrNull() ?: 0L,
                                    speakerId = m["speaker_id"]?.toString() ?: "",
                                    speakerName = m["speaker_name"]?.toString() ?: "",
                                    speakerColor = m["speaker_color"]?.toString() ?: "#1F2937",
                                    text = m["segment_text"]?.toString() ?: "",
                                    startTime = (m["start_time"] as? Number)?.toLong() ?: 0L,
                                    endTime = (m["end_time"] as? Number)?.toLong() ?: 0L,
                                    confidence = (m["confidence"] as? Number)?.toFloat() ?: 0f
                                )
                            } catch (e2: Exception) { null }
                        }
                    }
                }
                // Segments are matched by speaker id, text and start time, not by id. A fetched
                // segment with a new id but the same three values is dropped.
                val existingKeys = mergedList.map { "${it.speakerId}|${it.text}|${it.startTime}" }.toSet()
                val newUnique = newSegs.filter { "${it.speakerId}|${it.text}|${it.startTime}" !in existingKeys }
                // When every fetched segment is already stored, nothing is written, so
                // lastFetchedPage and completion are not updated even for a final page.
                if (newUnique.isEmpty()) { return }
                // New segments are appended after the stored ones without re-sorting.
                val merged = mergedList + newUnique
                val json = gson.toJson(merged)
                val charCount = merged.sumOf { it.text.length }
                // 判断当前页是否为最后一页
                val isLastPage = pageContent.size < pageSize
                // A page shorter than pageSize counts as the last one; e.g. 12 rows with size 30.
                // Completion is sticky: once true it stays true. A negative fetchedPage keeps the
                // stored lastFetchedPage.
                withContext(Dispatchers.IO) { voiceDao.update(existing.copy(
                    transcriptionJson = json, lastUpdatedAt = System.currentTimeMillis(),
                    segmentCount = merged.size,
                    charCount = charCount,
                    lastFetchedPage = if (fetchedPage >= 0) fetchedPage else existing.lastFetchedPage,
                    isTranscriptionComplete = isLastPage || existing.isTranscriptionComplete
                )) ; if (isLastPage) { voiceDao.updateTranscriptionComplete(noteId, true) } }
            }
        } catch (e: Exception) {
            // 写入失败时忽略
        }
    }

    /**
     * 计算同步状态
     * serverTotal: 服务端返回的total（null=API未返回total）
     * localCount: 本地segments数量（null=无本地数据）
     * lastUpdatedAt: 服务端返回的lastUpdatedAt（null=无转录）
     */
    fun calcSyncStatus(serverTotal: Long?, localCount: Long?, lastUpdatedAt: String?): SyncStatus {
        // With no server timestamp but local rows, the result is built with true, the local count
        // and no timestamp.
        if (lastUpdatedAt == null && localCount != null && localCount > 0) {
            // 本地有数据但服务端无lastUpdatedAt，视为已同步
            return SyncStatus(true, localCount, null)
        }
        // 有转录：比较本地和服务端
        return if (serverTotal != null && localCount != null) {
            // Synced only when the local count reaches the server total, e.g. 100 local against
            // 120 on the server gives false.
            SyncStatus(localCount >= serverTotal, serverTotal, lastUpdatedAt)
        } else if (serverTotal == null && localCount != null && localCount > 0) {
            // 服务端未返回total但本地有数据 → 未同步
            SyncStatus(false, null, null)
        } else {
            // This covers a missing local count, or a local count of zero with no server total.
            SyncStatus(false, serverTotal, lastUpdatedAt)
        }
    }

    // 按需拉取指定页转录(策略: 已同步且未查看未来新分页→本地分页; 否则→服务端拉取)
    suspend fun fetchPage(noteId: String, page: Int, size: Int, speaker: String? = null, q: String? = null): TranscriptionPage {
        val note = withContext(Dispatchers.IO) { db.noteDao().getNoteById(noteId) }
        // The note's sync state is an exact string match on its stored status.
        val isSynced = note?.transcriptionSyncStatus == "已同步"
        val localVoiceNote = withContext(Dispatchers.IO) { voiceDao.getNoteByNoteId(noteId) }

        // Filters by exact speaker name and case-sensitive text substring, then slices by
        // zero-based page. For example, page 2 with size 30 takes indices 60 to 89, clipped to the
        // list length. A start past the end or a negative page gives an empty page. The last value
        // is the unfiltered count.
        fun localPage(list: List<Map<String, Any?>>): TranscriptionPage {
            val filtered = list.filter { item ->
                (speaker.isNullOrBlank() || item["speaker_name"]?.toString() == speaker) &&
                (q.isNullOrBlank() || (item["segment_text"]?.toString() ?: item["text"]?.toString() ?: item["segmentText"]?.toString() ?: "").contains(q))
            }
            val startIdx = page * size; val endIdx = minOf(startIdx + size, filtered.size)
            val pageContent = if (startIdx in 0..filtered.size) filtered.subList(startIdx, endIdx) else emptyList()
            return TranscriptionPage(pageContent, filtered.size.toLong(), page, size, list.size.toLong(), null)
        }

        // Unsynced notes never reach the server and return an empty page when nothing is stored
        // locally.
        if (!isSynced) {
            // 未同步: 有本地数据就用，没有就返回空页
            if (localVoiceNote != null && localVoiceNote.transcriptionJson.isNotBlank() && localVoiceNote.transcriptionJson != "[]") {
                val localList = safeParseLocal(localVoiceNote.transcriptionJson)
                if (localList.isNotEmpty()) return localPage(localList)
            }
            return TranscriptionPage(emptyList(), 0, page, size, null, null)
        }

        // 已同步: 有本地数据就先用
        // 只有本地无数据，或page大于已拉取的lastFetchedPage时才服务端拉取
        if (localVoiceNote != null && localVoiceNote.transcriptionJson.isNotBlank() && localVoiceNote.transcriptionJson != "[]") {
            val localList = safeParseLocal(localVoiceNote.transcriptionJson)
            if (localList.isNotEmpty()) {
                // The server is used only when a last fetched page is recorded and the request
                // goes beyond it, e.g. stored 2 and requested 3. With -1 recorded, local data
                // always wins.
                val needsServerFetch = localVoiceNote.lastFetchedPage >= 0 && page > localVoiceNote.lastFetchedPage
                if (!needsServerFetch) {
                    return localPage(localList)
                }
            }
        }

        // 服务端拉取
        try {
            // Speaker and q are passed through, so filtering happens on the server here.
            val resp = api.getTranscriptions(noteId, page, size, speaker, q)
            if (!resp.isSuccessful || resp.body() == null) {
                resp.errorBody()?.string()
                return TranscriptionPage(emptyList(), 0, page, size, null, null)
            }
            val body = resp.body()
            // Unchecked casts: a body whose data is not a map, or content that is not a list,
            // yields no content.
            val data = body?.data as? Map<String, Any?> ?: emptyMap()
            val content = (data["content"] as? List<Map<String, Any?>>) ?: emptyList()
            // 提取响应头
            val totalSegmentsHeader = resp.headers()["X-Total-Segments"]?.toLongOrNull()
            val lastUpdatedAtHeader = resp.headers()["X-Last-Updated-At"]

            // 传入当前page和pageSize
            if (content.isNotEmpty() && speaker.isNullOrBlank() && q.isNullOrBlank()) {
                // Only unfiltered pages are written, so the local copy never holds a filtered
                // subset.
                upsertLocalSegments(noteId, content, page, size)
            }

            val total = (data["total"] as? Number)?.toLong() ?: 0
            val isLastPage = content.size < size
            val unfiltered = speaker.isNullOrBlank() && q.isNullOrBlank()

            // 完成条件：当前页是最后一页(返回条数<size)、本地条数已>=total，或无转录数据
            val localNote = withContext(Dispatchers.IO) { voiceDao.getNoteByNoteId(noteId) }
            // The row is read again because the upsert may have changed segmentCount. Since upsert
            // errors are swallowed, this count can still be the old one.
            val localCountAfterUpsert = (localNote?.segmentCount ?: 0).toLong()
            // 无转录：total为0、本页无内容且本地无数据
            val noTranscription = total == 0L && content.isEmpty() && localCountAfterUpsert == 0L
            // For an unfiltered request, any one condition marks the note complete. For example,
            // 12 rows returned with size 30, or 100 local rows against a total of 100.
            val isComplete = unfiltered && (isLastPage || (total > 0 && localCountAfterUpsert >= total) || noTranscription)
            // Completion errors are logged and do not change the page that is returned.
            if (isComplete) {
                try {
                    withContext(Dispatchers.IO) {
                        voiceDao.updateTranscriptionComplete(noteId, true)
                        // 标记无转录时，同时更新lastFetchedPage为当前page
                        if (noTranscription && localNote != null) {
                            // Recording the current page makes later pages beyond it go back to
                            // the server.
                            voiceDao.update(localNote.copy(lastFetchedPage = page))
                        }
                    }
                } catch (e: Exception) { Log.e(TAG, "更新isTranscriptionComplete失败", e) }
            }

            // Page and size echo the server's values when present, otherwise the requested ones.
            val result = TranscriptionPage(
                content = content,
                total = total,
                page = (data["page"] as? Number)?.toInt() ?: page,
                size = (data["size"] as? Number)?.toInt() ?: size,
                totalSegments = totalSegmentsHeader,
                lastUpdatedAt = lastUpdatedAtHeader
            )
            // Any exception returns an empty page with total 0, the same shape as a note with no
            // transcription.
            return result
        } catch (e: Exception) { Log.e(TAG, "fetchPage error", e); return TranscriptionPage(emptyList(), 0, page, size, null, null) }
    }
}
