package com.solvenia.vv.data.repository

import com.solvenia.vv.data.model.Note
import kotlinx.coroutines.flow.Flow

/**
 * 笔记仓库接口
 */
interface NoteRepository {
    /**
     * 获取所有笔记
     */
    fun getAllNotes(): Flow<List<Note>>
    
    /**
     * 根据ID获取笔记
     */
    suspend fun getNoteById(id: String): Note?
    
    /**
     * 插入笔记
     */
    suspend fun insertNote(note: Note)
    
    /**
     * 更新笔记
     */
    suspend fun updateNote(note: Note)
    
    /**
     * 删除笔记
     */
    suspend fun deleteNote(id: String)
    
    /**
     * 归档笔记
     */
    suspend fun archiveNote(id: String)
    
    /**
     * 取消归档笔记
     */
    suspend fun unarchiveNote(id: String)
    
    /**
     * 获取归档笔记
     */
    fun getArchivedNotes(): Flow<List<Note>>
    
    /**
     * 搜索笔记
     */
    fun searchNotes(query: String): Flow<List<Note>>
    
    /**
     * 根据类型获取笔记
     */
    fun getNotesByType(type: String): Flow<List<Note>>
}
