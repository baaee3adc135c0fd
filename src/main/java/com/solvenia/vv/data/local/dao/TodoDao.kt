package com.solvenia.vv.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solvenia.vv.data.local.entity.TodoEntity
import kotlinx.coroutines.flow.Flow

/**
 * 待办数据访问对象（DAO）
 * 提供对待办的 CRUD 操作
 */
@Dao
interface TodoDao {
    
    /**
     * 获取所有待办（按创建时间降序）
     * 返回 Flow 以实现响应式更新
     */
    @Query("SELECT * FROM todos WHERE isArchived = 0 ORDER BY createdAt DESC")
    fun getAllTodos(): Flow<List<TodoEntity>>
    
    /**
     * 获取所有未完成的待办（按创建时间降序）
     * 包含已过期的待办
     */
    @Query("SELECT * FROM todos WHERE isCompleted = 0 AND isArchived = 0 ORDER BY createdAt DESC")
    fun getAllActiveTodos(): Flow<List<TodoEntity>>
    
    /**
     * 获取所有有效的未完成待办（按创建时间降序）
     * 
     * 排除已过期的待办（截止时间已超过当前时间）
     * 这是 getAllActiveTodos() 的增强版本，增加了截止时间过滤
     * 
     * @param currentTime 当前时间戳（毫秒）
     * @return 有效待办列表的 Flow
     */
    @Query("SELECT * FROM todos WHERE isCompleted = 0 AND isArchived = 0 AND (dueDate IS NULL OR dueDate >= :currentTime) ORDER BY createdAt DESC")
    fun getValidTodos(currentTime: Long): Flow<List<TodoEntity>>
    
    /**
     * 获取已完成的待办（按完成时间降序）
     */
    @Query("SELECT * FROM todos WHERE isCompleted = 1 AND isArchived = 0 ORDER BY completedAt DESC")
    fun getCompletedTodos(): Flow<List<TodoEntity>>
    
    /**
     * 根据 ID 获取指定待办
     */
    @Query("SELECT * FROM todos WHERE id = :id")
    fun getTodoById(id: String): TodoEntity?
    
    /**
     * 获取关联到指定笔记的所有待办
     */
    @Query("SELECT * FROM todos WHERE noteId = :noteId AND isArchived = 0 ORDER BY createdAt DESC")
    fun getTodosByNoteId(noteId: String): Flow<List<TodoEntity>>
    
    /**
     * 获取需要上传的待办（needsUpload = true）
     */
    @Query("SELECT * FROM todos WHERE needsUpload = 1")
    fun getTodosNeedingUpload(): List<TodoEntity>
    
    /**
     * 插入单个待办
     * 如果存在冲突则替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTodo(todo: TodoEntity): Long
    
    /**
     * 插入多个待办
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTodos(todos: List<TodoEntity>): List<Long>
    
    /**
     * 更新待办
     */
    @Update
    fun updateTodo(todo: TodoEntity): Int
    
    /**
     * 将待办标记为已完成
     */
    @Query("UPDATE todos SET isCompleted = 1, completedAt = :completedAt, updatedAt = :updatedAt, needsUpload = 1 WHERE id = :id")
    fun completeTodo(completedAt: Long, updatedAt: Long, id: String): Int
    
    /**
     * 将待办标记为未完成
     */
    @Query("UPDATE todos SET isCompleted = 0, completedAt = NULL, updatedAt = :updatedAt, needsUpload = 1 WHERE id = :id")
    fun uncompleteTodo(updatedAt: Long, id: String): Int
    
    /**
     * 根据 ID 删除待办
     */
    @Query("DELETE FROM todos WHERE id = :id")
    fun deleteTodoById(id: String): Int
    
    /**
     * 删除待办
     */
    @Delete
    fun deleteTodo(todo: TodoEntity): Int
    
    /**
     * 删除关联到指定笔记的所有待办
     */
    @Query("DELETE FROM todos WHERE noteId = :noteId")
    fun deleteTodosByNoteId(noteId: String): Int
    
    /**
     * 删除所有待办（清空本地缓存）
     */
    @Query("DELETE FROM todos")
    fun deleteAllTodos(): Int
    
    /**
     * 更新待办的同步状态
     */
    @Query("UPDATE todos SET syncStatus = :status, lastSyncTime = :syncTime WHERE id = :id")
    fun updateSyncStatus(status: String, syncTime: Long, id: String): Int
    
    /**
     * 标记待办已同步
     */
    @Query("UPDATE todos SET serverId = :serverId, syncStatus = 'SYNCED', needsUpload = 0, lastSyncTime = :syncTime WHERE id = :id")
    fun markAsSynced(serverId: String, syncTime: Long, id: String): Int
    
    /**
     * 获取有效的未完成待办数量
     * 
     * 排除已过期的待办（截止时间已超过当前时间）
     * 
     * @param currentTime 当前时间戳（毫秒）
     * @return 有效待办的数量
     */
    @Query("SELECT COUNT(*) FROM todos WHERE isCompleted = 0 AND isArchived = 0 AND (dueDate IS NULL OR dueDate >= :currentTime)")
    fun getValidTodoCount(currentTime: Long): Int
    
    /**
     * Uses the same filter as getValidTodos but returns a one-time List instead of a Flow, so it
     * blocks and must run off the main thread, since the builder in getDatabase does not allow
     * main-thread queries. Worked case with currentTime = 1000: dueDate 999 is left out, dueDate
     * 1000 is kept because the test is >=, and a null dueDate is always kept. Completed and
     * archived rows are left out whatever their date. Rows come back newest-created first.
     */
    @Query("SELECT * FROM todos WHERE isCompleted = 0 AND isArchived = 0 AND (dueDate IS NULL OR dueDate >= :currentTime) ORDER BY createdAt DESC")
    /**
     * 获取有效的未完成待办列表（同步版本，带时间过滤）
     * @param currentTime 当前时间戳（毫秒）
     * @return 有效待办列表
     */
    fun getActiveTodos(currentTime: Long): List<TodoEntity>
    
    /**
     * 获取指定笔记的已完成待办数量
     * 
     * @param noteId 笔记 ID
     * @return 已完成待办的数量
     */
    @Query("SELECT COUNT(*) FROM todos WHERE noteId = :noteId AND isCompleted = 1 AND isArchived = 0")
    fun getCompletedTodoCountByNoteId(noteId: String): Int
    
    /**
     * 获取指定笔记的有效未完成待办数量
     * 
     * 排除已过期的待办（截止时间已超过当前时间）
     * 
     * @param noteId 笔记 ID
     * @param currentTime 当前时间戳（毫秒）
     * @return 有效待办的数量
     */
    @Query("SELECT COUNT(*) FROM todos WHERE noteId = :noteId AND isCompleted = 0 AND isArchived = 0 AND (dueDate IS NULL OR dueDate >= :currentTime)")
    fun getValidTodoCountByNoteId(noteId: String, currentTime: Long): Int
    
    /**
     * 归档指定笔记下的所有待办（软删除）
     * 
     * 将 isArchived 设置为 1，实现对所有关联 Todo 的隐藏
     * 
     * @param noteId 笔记 ID
     * @param updatedAt 更新时间（毫秒）
     * @return 归档的待办数量
     */
    @Query("UPDATE todos SET isArchived = 1, updatedAt = :updatedAt WHERE noteId = :noteId AND isArchived = 0")
    fun archiveTodosByNoteId(noteId: String, updatedAt: Long): Int
}
