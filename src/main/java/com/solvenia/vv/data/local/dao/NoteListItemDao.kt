package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvenia.vv.data.local.entity.NoteListItemEntity

/**
 * 笔记列表项缓存数据访问对象
 */
@Dao
interface NoteListItemDao {
    
    /**
     * 获取所有笔记（按更新时间降序）
     */
    @Query("SELECT * FROM note_list_items WHERE isArchived = 0 ORDER BY updatedAt DESC")
    fun getAllNotes(): List<NoteListItemEntity>
    
    /**
     * 获取指定类型的最近笔记
     * @param type 笔记类型
     * @param limit 返回的笔记数量限制
     * @return 指定类型的最近笔记列表
     */
    @Query("SELECT * FROM note_list_items WHERE noteType = :type AND isArchived = 0 ORDER BY updatedAt DESC LIMIT :limit")
    fun getRecentNotesByType(type: String, limit: Int): List<NoteListItemEntity>
    
    /**
     * 获取最近的笔记（全部类型，按更新时间降序）
     * @param limit 返回的笔记数量限制
     * @return 最近的笔记列表
     */
    @Query("SELECT * FROM note_list_items WHERE isArchived = 0 ORDER BY updatedAt DESC LIMIT :limit")
    fun getRecentNotes(limit: Int): List<NoteListItemEntity>
    
    /**
     * 根据 ID 获取笔记
     */
    @Query("SELECT * FROM note_list_items WHERE id = :id")
    fun getNoteById(id: String): NoteListItemEntity?
    
    /**
     * 插入笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNote(note: NoteListItemEntity): Long
    
    /**
     * 批量插入笔记
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotes(notes: List<NoteListItemEntity>): List<Long>
    
    /**
     * 更新笔记
     */
    @Update
    fun updateNote(note: NoteListItemEntity): Int
    
    /**
     * 根据 ID 删除笔记
     */
    @Query("DELETE FROM note_list_items WHERE id = :id")
    fun deleteNoteById(id: String): Int
    
    /**
     * 更新笔记的待办数量
     */
    @Query("UPDATE note_list_items SET todoCount = :todoCount, completedTodoCount = :completedTodoCount WHERE id = :id")
    fun updateTodoCount(id: String, todoCount: Int, completedTodoCount: Int): Int
    
    /**
     * 清空所有笔记列表缓存
     */
    @Query("DELETE FROM note_list_items")
    fun deleteAllNotes(): Int
}
