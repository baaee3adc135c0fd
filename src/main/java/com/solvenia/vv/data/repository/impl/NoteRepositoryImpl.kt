/*
 * Keeps notes in the local database and exposes them as Note objects. Reads come straight from the
 * note DAO: the Flow queries turn each emitted list of entities into Notes with toNote, and the
 * single lookup runs on the IO dispatcher. Insert, update, archive and unarchive write locally
 * first, then call syncService.fetchRemote with the note id, but only when tokenManager reports a
 * login. Delete instead calls the API directly with the row's stored serverId.
 */
package com.solvenia.vv.data.repository.impl

import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.data.repository.NoteRepository
import com.solvenia.vv.service.SyncRepository
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 笔记仓库实现 - 使用本地数据库
 * 支持本地存储和服务器同步
 */
class NoteRepositoryImpl : NoteRepository, KoinComponent {
    /**
     * Koin's inject() is lazy, so each dependency is resolved the first time a method uses it, not
     * when the repository is built.
     */
    private val database: QuickNoteDatabase by inject()
    private val apiService: QuickNoteApiService by inject()
    private val tokenManager: AuthTokenStore by inject()
    private val syncService: SyncRepository by inject()

    // Mock数据

    private val mockNotes = mutableListOf(
        Note(
            id = "1",
            title = "项目会议记录",
            content = "讨论了新功能开发计划，确定了下一阶段的工作重点。需要完成用户认证模块和语音录制功能。",
            type = NoteType.VOICE,
            tags = listOf("#会议", "#项目"),
            createdAt = System.currentTimeMillis() - 3600000, // 1小时前
            updatedAt = System.currentTimeMillis() - 3600000,
            summary = "项目进度讨论会议",
            todoCount = 3,
            completedTodoCount = 1
        ),
        Note(
            id = "2",
            title = "合同(协议)审查报告",
            content = "分析了供应商合同条款，发现了一些需要修改的地方。建议在付款条款和违约责任方面进行调整。",
            type = NoteType.DOCUMENT,
            tags = listOf("#合同", "#审查"),
            createdAt = System.currentTimeMillis() - 86400000, // 1天前
            updatedAt = System.currentTimeMillis() - 86400000,
            summary = "供应商合同条款分析",
            todoCount = 2,
            completedTodoCount = 0
        ),
        Note(
            id = "3",
            title = "学习笔记",
            content = "今天学习了Kotlin协程的使用方法，包括launch、async、withContext等关键概念。",
            type = NoteType.VOICE,
            tags = listOf("#学习", "#Kotlin"),
            createdAt = System.currentTimeMillis() - 172800000, // 2天前
            updatedAt = System.currentTimeMillis() - 172800000,
            summary = "Kotlin协程学习笔记",
            todoCount = 0,
            completedTodoCount = 0
        )
    )

    // ========== 笔记CRUD方法 ==========

    override fun getAllNotes(): Flow<List<Note>> {
        // The DAO Flow emits a new entity list whenever its query result changes, and each list is
        // mapped to Notes.
        return database.noteDao().getAllNotes().map { entities ->
            entities.map { it.toNote() }
        }
    }

    /**
     * Gives null when no row has this id.
     */
    override suspend fun getNoteById(id: String): Note? = withContext(Dispatchers.IO) {
        database.noteDao().getNoteById(id)?.toNote()
    }

    override fun searchNotes(query: String): Flow<List<Note>> {
        return database.noteDao().searchNotes(query).map { entities ->
            entities.map { it.toNote() }
        }
    }

    override fun getNotesByType(type: String): Flow<List<Note>> {
        return database.noteDao().getNotesByType(type).map { entities ->
            entities.map { it.toNote() }
        }
    }

    override suspend fun insertNote(note: Note) = withContext(Dispatchers.IO) {
        // A note with an empty id gets a random UUID. A non-empty id is kept as it is.
        val noteId = note.id.ifEmpty { UUID.randomUUID().toString() }
        // createdAt comes from the caller, but updatedAt is always reset to the current time, and
        // every new row starts with syncStatus "LOCAL".
        val entity = NoteEntity(
            id = noteId,
            title = note.title,
            content = note.content,
            type = note.type.name,
            tags = note.tags,
            createdAt = note.createdAt,
            updatedAt = System.currentTimeMillis(),
            isArchived = note.isArchived,
            summary = note.summary,
            metadata = note.metadata,
            syncStatus = "LOCAL"
        )
        database.noteDao().insertNote(entity)

        // 同步到服务器（如果已登录）
        if (tokenManager.isLoggedIn()) {
            // Passes noteId rather than note.id, so a note inserted with an empty id is looked up
            // by its generated UUID.
            syncService.fetchRemote(noteId)
        }
    }

    override suspend fun unarchiveNote(id: String) = withContext(Dispatchers.IO) {
        // The archive flag changes locally first. The sync call below runs only when logged in.
        database.noteDao().unarchiveNote(id)
        if (tokenManager.isLoggedIn()) {
            syncService.fetchRemote(id)
        }
    }

    override suspend fun updateNote(note: Note) = withContext(Dispatchers.IO) {
        // If no row has this id, the method returns without writing anything or calling sync.
        val existingEntity = database.noteDao().getNoteById(note.id) ?: return@withContext

        // Only title, content and tags come from the caller. Type, archive state, summary,
        // metadata, sync fields and createdAt are kept from the stored row.
        val updatedEntity = existingEntity.copy(
            title = note.title,
            content = note.content,
            tags = note.tags,
            updatedAt = System.currentTimeMillis()
        )
        database.noteDao().updateNote(updatedEntity)

        // 同步到服务器
        if (tokenManager.isLoggedIn()) {
            syncService.fetchRemote(note.id)
        }
    }

    override suspend fun deleteNote(id: String) = withContext(Dispatchers.IO) {
        // The row is read before it is deleted, because its serverId is needed afterwards.
        val entity = database.noteDao().getNoteById(id)
        database.noteDao().deleteNoteById(id)

        // 同步到服务器
        val serverId = entity?.serverId
        // A note with no serverId is only deleted locally.
        if (tokenManager.isLoggedIn() && serverId != null) {
            try {
                // Any exception is swallowed and the local delete is not undone, so the server
                // copy can remain.
                apiService.deleteNote(serverId)
            } catch (_: Exception) {
                // 忽略失败，不影响本地删除
            }
        }
    }

    override fun getArchivedNotes(): Flow<List<Note>> {
        return database.noteDao().getArchivedNotes().map { entities ->
            entities.map { it.toNote() }
        }
    }

    override suspend fun archiveNote(id: String) = withContext(Dispatchers.IO) {
        // Works like unarchiveNote, setting the archive state locally and then calling fetchRemote
        // with the same id when logged in.
        database.noteDao().archiveNote(id)
        if (tokenManager.isLoggedIn()) {
            syncService.fetchRemote(id)
        }
    }


}
