package com.solvenia.vv.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.solvenia.vv.data.local.converter.Converters
import com.solvenia.vv.data.local.dao.DownloadTaskDao
import com.solvenia.vv.data.local.dao.FolderDao
import com.solvenia.vv.data.local.dao.LocalVoiceNoteDao
import com.solvenia.vv.data.local.dao.NoteDao
import com.solvenia.vv.data.local.dao.NoteListItemDao
import com.solvenia.vv.data.local.dao.QaHistoryItemDao
import com.solvenia.vv.data.local.dao.QaSessionInfoDao
import com.solvenia.vv.data.local.dao.TodoDao
import com.solvenia.vv.data.local.entity.DownloadTaskEntity
import com.solvenia.vv.data.local.entity.FolderEntity
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.NoteListItemEntity
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity

/**
 * QuickNote 本地数据库
 * 采用单例模式，使用破坏性迁移策略
 */
@Database(
    entities = [
        NoteEntity::class,
        TodoEntity::class,
        FolderEntity::class,
        LocalVoiceNoteEntity::class,
        NoteListItemEntity::class,  // 笔记列表项缓存
        DownloadTaskEntity::class,  // 下载任务
        QaHistoryItemEntity::class, // 问答历史
        QaSessionInfoEntity::class  // 问答会话信息
    ],
    version = 16,
    exportSchema = false  // 禁用 Schema 导出
)
@TypeConverters(Converters::class)
abstract class QuickNoteDatabase : RoomDatabase() {
    
    abstract fun noteDao(): NoteDao
    abstract fun todoDao(): TodoDao
    abstract fun folderDao(): FolderDao
    abstract fun localVoiceNoteDao(): LocalVoiceNoteDao
    abstract fun noteListItemDao(): NoteListItemDao  // 笔记列表项 DAO
    abstract fun downloadTaskDao(): DownloadTaskDao  // 下载任务 DAO
    abstract fun qaHistoryItemDao(): QaHistoryItemDao  // 问答历史 DAO
    abstract fun qaSessionInfoDao(): QaSessionInfoDao  // 问答会话信息 DAO
    
    companion object {
        // Volatile 注解确保多线程环境下的可见性
        @Volatile
        private var INSTANCE: QuickNoteDatabase? = null
        
        /**
         * 获取数据库单例实例
         * 使用双重检查锁定确保线程安全
         */
        fun getDatabase(context: Context): QuickNoteDatabase {
            // Fast path: once INSTANCE is set, every call returns it without taking the lock, and
            // @Volatile makes a value written by one thread visible to the others.
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock because another thread may have built the instance
                // while this one waited; without this check two Room instances could open the same
                // file.
                INSTANCE ?: run {
                    // The application context keeps the singleton from holding an Activity. No
                    // migrations are added, so opening a file at version 15 drops and recreates
                    // every table at 16, and all local rows are lost.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        QuickNoteDatabase::class.java,
                        "quicknote_database"
                    )
                        // 破坏性迁移：版本升级时直接重建数据库（不保留旧数据）
                        .fallbackToDestructiveMigration()
                        .build()
                    
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
