/*
 * Pages through a note's transcription segments from the API and merges them by id into the
 * segments already stored locally, saving the merged list after every page. The first response
 * supplies the total count; if the local store already holds at least that many, one save is made
 * and no further pages are fetched. A failed or unsuccessful page throws IllegalStateException,
 * while an item that fails to parse is logged and skipped.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

object TranscriptionExporter {
    suspend fun loadTranscriptions(api: QuickNoteApiService, repo: TranscriptionManager, noteId: String) {
        val pageSize = 20
        val firstResp = api.getTranscriptions(noteId, 0, pageSize, null, null)
        val firstBody = firstResp.body()
        if (!firstResp.isSuccessful || firstBody == null || !firstBody.isSuccess()) {
            throw IllegalStateException("获取转录数据失败: " + firstResp.message())
        }
        val firstData = firstBody.data
        // A missing or non-numeric "total" gives 0, which skips the early return and makes the
        // stop test below true after the first page, since any size is >= 0.
        val totalElements = ((firstData as? Map<*, *>)?.get("total") as? Number)?.toLong() ?: 0L
        val existingSegments = repo.findNoteById(noteId)
        // 基于当前数据库转录分段构建本地缓存
        val finalSegments = existingSegments.associateBy { it.id }.toMutableMap()
        if (totalElements > 0 && finalSegments.size >= totalElements) {
            val merged = finalSegments.values.toList()
            // Saves the cached segments with page -1 and the final flag set, without merging any
            // network page.
            repo.saveTranscriptionSegments(noteId, merged, -1, pageSize, true)
            return
        }
        var page = 0
        // The first response is reused as page 0, so requests inside the loop start at page 1.
        var resp = firstResp
        while (true) {
            val body = resp.body()
            if (!resp.isSuccessful || body == null || !body.isSuccess()) {
                throw IllegalStateException("获取转录数据失败: " + resp.message())
            }
            val data = body.data
            val content = (data as? Map<*, *>)?.get("content") as? List<Map<String, Any?>> ?: emptyList()
            // An empty page ends paging without a save for that page.
            if (content.isEmpty()) break
            // Parse and collect segments
            val pageSegments = ArrayList<TranscriptionSegment>()
            for (item in content) {
                try {
                    // Each field is read under its snake_case key first, then camelCase.
                    var speakerName = (item["speaker_name"] ?: item["speakerName"]) as? String ?: ""
                    var speakerId = (item["speaker_id"] ?: item["speakerId"]) as? String ?: ""
                    // speaker_name 为空时按照 speakerId 规则映射为“人物N”
                    if (speakerName.isBlank()) {
                        // Example: a blank name with speakerId "speaker_3" gives "人物3", "Guest-x"
                        // gives "人物1" because the suffix is not a number, and any other id gives
                        // "人物1".
                        speakerName = when {
                            speakerId.startsWith("speaker_") -> {
                                val idx = speakerId.removePrefix("speaker_").toIntOrNull() ?: 1
                                "人物$idx"
                            }
                            speakerId.startsWith("Guest-") -> {
                                val idx = speakerId.removePrefix("Guest-").toIntOrNull() ?: 1
                                "人物$idx"
                            }
                            else -> "人物1"
                        }
                    }
                    // A missing or non-numeric id becomes 0, so all such items land on the same
                    // map entry.
                    val id = when (val raw = item["id"]) {
                        is Number -> raw.toLong()
                        else -> raw?.toString()?.toLongOrNull() ?: 0L
                    }
                    // This runs after the name mapping, so a blank id first yields the name "人物1"
                    // and is then set to "speaker_1".
                    if (speakerId.isBlank()) speakerId = "speaker_1"
                    pageSegments.add(
                        TranscriptionSegment(
                            id = id,
                            speakerId = speakerId,
                            speakerName = speakerName,
                            speakerColor = (item["speaker_color"] ?: item["speakerColor"]) as? String ?: "#3B82F6",
                            text = (item["segment_text"] ?: item["segmentText"]) as? String ?: "",
                            startTime = ((item["start_time"] ?: item["startTime"]) as? Number)?.toLong() ?: 0L,
                            endTime = ((item["end_time"] ?: item["endTime"]) as? Number)?.toLong() ?: 0L,
                            confidence = (item["confidence"] as? Number)?.toFloat() ?: 0f
                        )
                    )
                } catch (e: Exception) {
                    Log.e("TranscriptionExportHelper", "解析分段失败", e)
                }
            }
            // Merge pageSegments into finalSegments (in-place updates)
            for (seg in pageSegments) {
                val existing = finalSegments[seg.id]
                // For ids already present, the server copy is kept except speakerName and text,
                // which stay as stored locally.
                if (existing != null) {
                    // 已有分段保留本地的 speakerName
                    val updatedSeg = seg.copy(
                        speakerName = existing.speakerName,
                        text = existing.text  // Preserve existing text
                    )
                    finalSegments[seg.id] = updatedSeg
                } else {
                    // 新分段，直接添加
                    finalSegments[seg.id] = seg
                }
            }
            // Save immediately after each page
            val shouldStop = content.size < pageSize || finalSegments.size >= totalElements
            val saveList = finalSegments.values.toList()
            repo.saveTranscriptionSegments(noteId, saveList, page, pageSize, shouldStop)
            if (shouldStop) break
            page++
            resp = api.getTranscriptions(noteId, page, pageSize, null, null)
        }
    }
}
