package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvenia.vv.data.local.entity.FolderEntity
import kotlinx.coroutines.flow.Flow

/**
 * 文件夹数据访问对象（DAO）
 * 提供对文件夹的 CRUD 操作
 */
@Dao
interface FolderDao {
    
    /**
     * 获取所有文件夹（按 displayOrder 排序）
     * 返回 Flow 以实现响应式更新
     */
    @Query("SELECT * FROM folders ORDER BY displayOrder ASC")
    fun getAllFolders(): Flow<List<FolderEntity>>
    
    /**
     * 根据 ID 获取指定文件夹
     */
    @Query("SELECT * FROM folders WHERE id = :id")
    fun getFolderById(id: String): FolderEntity?
    
    /**
     * 获取需要上传的文件夹（needsUpload = true）
     */
    @Query("SELECT * FROM folders WHERE needsUpload = 1")
    fun getFoldersNeedingUpload(): List<FolderEntity>
    
    /**
     * 插入单个文件夹
     * 如果存在冲突则替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFolder(folder: FolderEntity): Long
    
    /**
     * 插入多个文件夹
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFolders(folders: List<FolderEntity>): List<Long>
    
    /**
     * 更新文件夹
     */
    @Update
    fun updateFolder(folder: FolderEntity): Int
    
    /**
     * 根据 ID 删除文件夹
     */
    @Query("DELETE FROM folders WHERE id = :id")
    fun deleteFolderById(id: String): Int
    
    /**
     * 删除文件夹
     */
    @Delete
    fun deleteFolder(folder: FolderEntity): Int
    
    /**
     * 删除所有文件夹（清空本地缓存）
     */
    @Query("DELETE FROM folders")
    fun deleteAllFolders(): Int
    
    /**
     * 更新文件夹的笔记数量
     */
    @Query("UPDATE folders SET noteCount = :count WHERE id = :id")
    fun updateNoteCount(count: Int, id: String): Int
    
    /**
     * 更新文件夹的同步状态
     */
    @Query("UPDATE folders SET syncStatus = :status, lastSyncTime = :syncTime WHERE id = :id")
    fun updateSyncStatus(status: String, syncTime: Long, id: String): Int
    
    /**
     * 标记文件夹已同步
     */
    @Query("UPDATE folders SET serverId = :serverId, syncStatus = 'SYNCED', needsUpload = 0, lastSyncTime = :syncTime WHERE id = :id")
    fun markAsSynced(serverId: String, syncTime: Long, id: String): Int
}
