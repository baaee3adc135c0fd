package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity

/**
 * 问答历史 DAO
 * 
 * 提供问答历史的增删查操作
 */
@Dao
interface QaHistoryItemDao {
    
    /**
     * 插入或更新历史记录（冲突时覆盖）
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(item: QaHistoryItemEntity): Long
    
    /**
     * 批量插入历史记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(items: List<QaHistoryItemEntity>)
    
    /**
     * 根据笔记 ID 查询问答历史（按创建时间降序）
     */
    @Query("SELECT * FROM qa_history_items WHERE noteId = :noteId ORDER BY createdAt DESC")
    fun findByNoteId(noteId: String): List<QaHistoryItemEntity>
    
    /**
     * 根据笔记 ID 查询问答历史（分页，按创建时间降序）
     */
    @Query("SELECT * FROM qa_history_items WHERE noteId = :noteId ORDER BY createdAt DESC LIMIT :limit OFFSET :offset")
    fun findByNoteIdPaged(noteId: String, limit: Int, offset: Int): List<QaHistoryItemEntity>
    
    /**
     * 查询指定笔记的最近 N 条问答历史
     */
    @Query("SELECT * FROM qa_history_items WHERE noteId = :noteId ORDER BY createdAt DESC LIMIT :count")
    fun findRecentByNoteId(noteId: String, count: Int): List<QaHistoryItemEntity>
    
    /**
     * 删除指定笔记的所有问答历史
     */
    @Query("DELETE FROM qa_history_items WHERE noteId = :noteId")
    fun deleteByNoteId(noteId: String)
    
    /**
     * 删除指定问答历史
     */
    @Delete
    fun delete(item: QaHistoryItemEntity)
    
    /**
     * 统计指定笔记的问答数量
     */
    @Query("SELECT COUNT(*) FROM qa_history_items WHERE noteId = :noteId")
    fun countByNoteId(noteId: String): Int
}
