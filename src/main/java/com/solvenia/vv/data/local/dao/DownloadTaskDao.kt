package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvenia.vv.data.local.entity.DownloadTaskEntity

/**
 * 下载任务 Data Access Object
 */
@Dao
interface DownloadTaskDao {
    
    /**
     * 插入或更新下载任务
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(task: DownloadTaskEntity): Long
    
    /**
     * 根据 ID 查询任务
     */
    @Query("SELECT * FROM download_tasks WHERE id = :id")
    fun getTaskById(id: String): DownloadTaskEntity?
    
    /**
     * 更新任务进度
     */
    @Query("UPDATE download_tasks SET progress = :progress, updatedAt = :updatedAt WHERE id = :id")
    fun updateTaskProgress(id: String, progress: Int, updatedAt: Long): Int
    
    /**
     * 更新任务状态
     */
    @Query("UPDATE download_tasks SET status = :status, progress = :progress, updatedAt = :updatedAt WHERE id = :id")
    fun updateTaskStatus(id: String, status: String, progress: Int, updatedAt: Long): Int
    
    /**
     * 任务完成：更新状态、进度、文件路径
     */
    @Query("UPDATE download_tasks SET status = :status, progress = 100, filePath = :filePath, fileUrl = :fileUrl, updatedAt = :updatedAt WHERE id = :id")
    fun updateTaskCompleted(id: String, status: String, filePath: String, fileUrl: String, updatedAt: Long): Int
    
    /**
     * 任务失败：更新状态和错误信息
     */
    @Query("UPDATE download_tasks SET status = :status, errorMessage = :errorMessage, updatedAt = :updatedAt WHERE id = :id")
    fun updateTaskFailed(id: String, status: String, errorMessage: String, updatedAt: Long): Int
    
    /**
     * 删除任务
     */
    @Query("DELETE FROM download_tasks WHERE id = :id")
    fun deleteTask(id: String): Int
    
    /**
     * 根据笔记 ID 删除所有关联任务
     */
    @Query("DELETE FROM download_tasks WHERE noteId = :noteId")
    fun deleteTasksByNoteId(noteId: String): Int
    
    /**
     * 根据笔记 ID 和任务类型查询
     */
    @Query("SELECT * FROM download_tasks WHERE noteId = :noteId AND taskType = :taskType")
    fun getTaskByNoteIdAndType(noteId: String, taskType: String): DownloadTaskEntity?
    
    /**
     * 查询所有进行中的任务
     */
    @Query("SELECT * FROM download_tasks WHERE status IN ('PENDING', 'PROCESSING')")
    fun getActiveTasks(): List<DownloadTaskEntity>
}
