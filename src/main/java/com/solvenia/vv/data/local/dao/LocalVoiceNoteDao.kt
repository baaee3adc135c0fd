package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity

/**
 * 本地语音笔记 DAO
 */
@Dao
interface LocalVoiceNoteDao {
    
    /**
     * 插入或更新（冲突时覆盖）
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(note: LocalVoiceNoteEntity): Long
    
    /**
     * 更新
     */
    @Update
    fun update(note: LocalVoiceNoteEntity): Int
    
    /**
     * 根据笔记 ID 获取
     */
    @Query("SELECT * FROM voice_notes_local WHERE note_id = :noteId")
    fun getNoteByNoteId(noteId: String): LocalVoiceNoteEntity?
    
    /**
     * 获取最近的列表
     */
    @Query("SELECT * FROM voice_notes_local ORDER BY last_updated_at DESC LIMIT :limit")
    fun getRecentNotes(limit: Int): List<LocalVoiceNoteEntity>
    
    /**
     * 根据笔记 ID 删除
     */
    @Query("DELETE FROM voice_notes_local WHERE note_id = :noteId")
    fun deleteByNoteId(noteId: String): Int
    
    /**
     * 更新转写完成标记
     */
    @Query("UPDATE voice_notes_local SET is_transcription_complete = :isComplete WHERE note_id = :noteId")
    fun updateTranscriptionComplete(noteId: String, isComplete: Boolean): Int
    
    /**
     * 更新同步状态
     */
    @Query("UPDATE voice_notes_local SET sync_status = :status WHERE note_id = :noteId")
    fun updateSyncStatus(status: String, noteId: String): Int
    
    /**
     * 更新服务端笔记 ID
     */
    @Query("UPDATE voice_notes_local SET server_note_id = :serverNoteId WHERE note_id = :noteId")
    fun updateServerNoteId(serverNoteId: String, noteId: String): Int
    
    /**
     * 获取待同步的笔记列表
     */
    @Query("SELECT * FROM voice_notes_local WHERE sync_status = 'PENDING' OR sync_status = 'FAILED'")
    fun getPendingSyncNotes(): List<LocalVoiceNoteEntity>
    
    /**
     * 清空所有数据
     */
    @Query("DELETE FROM voice_notes_local")
    fun deleteAll(): Int
}
