package com.solvenia.vv.service

import android.content.Context
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import app.voice.AuthTokenStore

/**
 * 同步仓库：云端 <-> 本地数据同步。
 */
class SyncRepository(
    context: Context,
    private val database: QuickNoteDatabase,
    private val apiService: QuickNoteApiService,
    private val tokenManager: AuthTokenStore
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 从云端拉取笔记详情。 */
    suspend fun fetchRemote(serverId: String): Result<NoteData?> = withContext(Dispatchers.IO) {
        // Exceptions become Result.failure, while a success holding null means nothing usable came
        // back.
        runCatching {
            val response = apiService.getNoteDetail("Bearer ${tokenManager.accessToken}", serverId)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.isSuccess) {
                    val data = body.data
                    data?.let {
                        // 从 rsfContent（长文本）或 rsfFlash（短文本）中提取文本
                        val extractedText: String? = it.rsfContent?.text ?: it.rsfFlash?.text
                        // Missing or empty text returns null and nothing is saved locally.
                        if (extractedText.isNullOrEmpty()) return@runCatching null

                        // bvid is preferred as the stored id, and the requested serverId is still
                        // passed separately as provisionalId.
                        val stableId = it.bvid ?: serverId
                        val noteData = QuickNoteApplication.saveNote(
                            database = database,
                            text = extractedText,
                            finalServerId = stableId,
                            modelId = it.modelId,
                            language = it.language,
                            tagId = it.tagId,
                            tagName = it.tagName,
                            propertyId = it.propertyId,
                            propertyName = it.propertyName,
                            provisionalId = serverId,
                            id = it.id,
                            createTime = it.createTime
                        )
                        return@runCatching noteData
                    }
                }
            }
            // A non-2xx response, a null body, isSuccess false or null data all end here as
            // success(null), not as failure.
            null
        }
    }
}
