package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity

/**
 * 问答会话信息 DAO
 * 
 * 提供问答会话信息的增删查操作
 */
@Dao
interface QaSessionInfoDao {
    
    /**
     * 插入或更新会话信息（冲突时覆盖）
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(session: QaSessionInfoEntity)
    
    /**
     * 根据笔记 ID 查询会话信息
     */
    @Query("SELECT * FROM qa_session_info WHERE noteId = :noteId")
    fun findByNoteId(noteId: String): QaSessionInfoEntity?
    
    /**
     * 删除指定笔记的会话信息
     */
    @Query("DELETE FROM qa_session_info WHERE noteId = :noteId")
    fun deleteByNoteId(noteId: String)
    
    /**
     * 删除指定会话信息
     */
    @Delete
    fun delete(session: QaSessionInfoEntity)
}
