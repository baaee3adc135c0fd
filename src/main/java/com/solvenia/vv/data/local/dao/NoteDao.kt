package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvenia.vv.data.local.entity.NoteEntity
import kotlinx.coroutines.flow.Flow

/**
 * 笔记数据访问对象（DAO）
 * 提供对笔记的 CRUD 操作
 */
@Dao
interface NoteDao {
    
    /**
     * 获取所有笔记（按更新时间降序）
     * 返回 Flow 以实现响应式更新
     */
    @Query("SELECT * FROM notes WHERE isArchived = 0 ORDER BY updatedAt DESC")
    fun getAllNotes(): Flow<List<NoteEntity>>
    
    /**
     * 根据 ID 获取指定笔记
     */
    @Query("SELECT * FROM notes WHERE id = :id")
    fun getNoteById(id: String): NoteEntity?
    
    /**
     * 获取指定文件夹下的笔记（按更新时间降序）
     */
    @Query("SELECT * FROM notes WHERE folderId = :folderId AND isArchived = 0 ORDER BY updatedAt DESC")
    fun getNotesByFolderId(folderId: String): Flow<List<NoteEntity>>
    
    /**
     * 获取指定类型的笔记（按更新时间降序）
     */
    @Query("SELECT * FROM notes WHERE type = :type AND isArchived = 0 ORDER BY updatedAt DESC")
    fun getNotesByType(type: String): Flow<List<NoteEntity>>
    
    /**
     * 获取已置顶的笔记（按更新时间降序）
     */
    @Query("SELECT * FROM notes WHERE isPinned = 1 AND isArchived = 0 ORDER BY updatedAt DESC")
    fun getPinnedNotes(): Flow<List<NoteEntity>>
    
    /**
     * 插入单个笔记
     * 如果存在冲突则替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(note: NoteEntity): Long
    
    /**
     * 插入多个笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotes(notes: List<NoteEntity>): List<Long>
    
    /**
     * 更新笔记
     */
    @Update
    fun updateNote(note: NoteEntity): Int
    
    /**
     * 根据 ID 删除笔记
     */
    @Query("DELETE FROM notes WHERE id = :id")
    fun deleteNoteById(id: String): Int
    
    /**
     * 删除笔记
     */
    @Delete
    fun deleteNoteEntity(note: NoteEntity): Int
    
    /**
     * 删除所有笔记（清空本地缓存）
     */
    @Query("DELETE FROM notes")
    fun deleteAllNotes(): Int
    
    /**
     * 搜索笔记（标题或内容）
     * 支持模糊匹配
     */
    @Query("SELECT * FROM notes WHERE (title LIKE '%' || :query || '%' OR content LIKE '%' || :query || '%') AND isArchived = 0 ORDER BY updatedAt DESC")
    fun searchNotes(query: String): Flow<List<NoteEntity>>
    
    /**
     * 获取正在同步的笔记（syncStatus = SYNCING）
     */
    @Query("SELECT * FROM notes WHERE syncStatus = 'SYNCING'")
    fun getSyncingNotes(): List<NoteEntity>
    
    /**
     * 更新笔记的同步状态
     */
    @Query("UPDATE notes SET syncStatus = :status, lastSyncTime = :syncTime WHERE id = :id")
    fun updateSyncStatus(status: String, syncTime: Long, id: String): Int
    
    /**
     * 标记笔记已同步
     */
    @Query("UPDATE notes SET serverId = :serverId, syncStatus = 'SYNCED', lastSyncTime = :syncTime WHERE id = :id")
    fun markAsSynced(serverId: String, syncTime: Long, id: String): Int
    
    /**
     * 更新置顶状态
     */
    @Query("UPDATE notes SET isPinned = :isPinned, updatedAt = :updatedAt WHERE id = :id")
    fun updatePinStatus(isPinned: Boolean, updatedAt: Long, id: String): Int
    
    /**
     * 归档笔记（软删除）
     * 将 isArchived 设置为 1
     */
    @Query("UPDATE notes SET isArchived = 1 WHERE id = :id")
    fun archiveNote(id: String): Int
    
    /**
     * 取消归档笔记
     * 恢复笔记到正常状态
     */
    @Query("UPDATE notes SET isArchived = 0 WHERE id = :id")
    fun unarchiveNote(id: String): Int
    
    /**
     * 获取已归档的笔记列表
     */
    @Query("SELECT * FROM notes WHERE isArchived = 1 ORDER BY updatedAt DESC")
    fun getArchivedNotes(): Flow<List<NoteEntity>>
    
    /**
     * 更新笔记的本地缓存路径
     */
    @Query("UPDATE notes SET localSourceFilePath = :filePath WHERE id = :id")
    fun updateLocalSourceFilePath(filePath: String?, id: String): Int
    
    /**
     * 更新笔记的转写同步状态
     */
    @Query("UPDATE notes SET transcriptionSyncStatus = :status WHERE id = :id")
    fun updateTranscriptionSyncStatus(status: String?, id: String): Int
    
    /**
     * 更新笔记的 AI 总结 JSON 字段
     */
    @Query("UPDATE notes SET summaryJson = :summaryJson, updatedAt = :updatedAt WHERE id = :id")
    fun updateSummaryJson(summaryJson: String?, updatedAt: Long, id: String): Int
    
    /**
     * 获取最近的笔记（按更新时间降序）
     * @param limit 返回的笔记数量限制
     * @return 最近的笔记列表
     */
    @Query("SELECT * FROM notes WHERE isArchived = 0 ORDER BY updatedAt DESC LIMIT :limit")
    fun getRecentNotes(limit: Int): List<NoteEntity>
    
    /**
     * 获取指定类型的最近笔记
     * @param type 笔记类型
     * @param limit 返回的笔记数量限制
     * @return 指定类型的最近笔记列表
     */
    @Query("SELECT * FROM notes WHERE type = :type AND isArchived = 0 ORDER BY updatedAt DESC LIMIT :limit")
    fun getRecentNotesByType(type: String, limit: Int): List<NoteEntity>
}
