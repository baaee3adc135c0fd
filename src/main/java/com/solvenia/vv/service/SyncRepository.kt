/*
 * Pulls single notes from the server into the local note table, and pushes local voice notes that
 * await sync up to the server. Both suspend functions switch to the IO dispatcher themselves. Both
 * catch failures through runCatching instead of throwing. fetchRemote stores the fetched note
 * before returning it. syncLocalVoiceNotes writes each note's sync status from its own upload
 * result.
 */
package com.solvenia.vv.service

import android.content.Context
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.solvenia.vv.data.api.TranscriptionSyncRequest

/**
 * 同步仓库：云端 <-> 本地数据同步。
 */
class SyncRepository(
    private val context: Context,
    private val database: QuickNoteDatabase,
    private val apiService: QuickNoteApiService,
    private val tokenManager: AuthTokenStore
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Whether someone is signed in: syncing needs a login (its token store's). */
    fun isLoggedIn(): Boolean = tokenManager.isLoggedIn()

    /** 从云端拉取笔记详情。 */
    suspend fun fetchRemote(serverId: String): Result<NoteEntity?> = withContext(Dispatchers.IO) {
        // Any exception from the network call or the database becomes a failed Result. An
        // unsuccessful response, a missing or failed body, or null data yields success with null.
        runCatching {
            val response = apiService.getNoteDetail(serverId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.isSuccess()) {
                    val data = body.data
                    data?.let {
                        // 从 content 中提取文本
                        val extractedText: String? = it.content
                        // Null or empty content returns null without touching the database, so no
                        // empty note is stored.
                        if (extractedText.isNullOrEmpty()) return@runCatching null

                        // The server's id is stored as serverId, and the row stays keyed by the
                        // requested serverId.
                        val stableId = it.id
                        val now = System.currentTimeMillis()
                        // An existing row keeps its other fields and only takes the new title and
                        // content. A new row takes title, content, note type and tags (an empty
                        // list if null) from the server, with both times set to now. Either way it
                        // is then marked SYNCED, with serverId taken from the response id.
                        val noteData = (database.noteDao().getNoteById(serverId)?.copy(title = it.title, content = extractedText)
                            ?: NoteEntity(serverId, it.title, extractedText, it.noteType, it.tags ?: emptyList(), now, now))
                            .copy(serverId = stableId, syncStatus = "SYNCED", lastSyncTime = now)
                        database.noteDao().insertNote(noteData)
                        return@runCatching noteData
                    }
                }
            }
            null
        }
    }

    /** 同步本地变更：uploads each local voice note still PENDING or FAILED and records the outcome. */
    suspend fun syncLocalVoiceNotes() = withContext(Dispatchers.IO) {
        val dao = database.localVoiceNoteDao()
        val deviceId = QuotaManager(context).getDeviceId()
        for (note in dao.getPendingSyncNotes()) {
            val synced = runCatching {
                // An exception, a missing body or a body that is not a success all count as not
                // synced, so one failing note does not stop the loop.
                apiService.updateDeviceQuotaUsageWithTranscription(TranscriptionSyncRequest(
                    deviceId = deviceId, voiceSeconds = 0, documentCount = 0, noteId = note.noteId,
                    title = note.title, scenario = note.scenario, transcriptionJson = note.transcriptionJson,
                    startTime = note.startTime, endTime = note.endTime
                )).body()?.isSuccess() == true
            }.getOrDefault(false)
            // Each status is written right after that note's own upload, so notes finished before
            // a cancellation keep their result.
            dao.updateSyncStatus(if (synced) "SYNCED" else "FAILED", note.noteId)
        }
    }
}
