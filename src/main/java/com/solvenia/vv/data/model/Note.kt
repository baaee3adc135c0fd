package com.solvenia.vv.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * 文件描述：数据类Note - 笔记数据模型
 */
@Parcelize
data class Note(
    val id: String,
    val title: String,
    val content: String,
    val type: NoteType,
    val scenario: String? = null,
    val tags: List<String> = emptyList(),
    val folderId: String? = null, // 文件夹ID
    val folderIds: List<Long> = emptyList(), // 支持多文件夹
    val isPinned: Boolean = false, // 是否置顶
    val isArchived: Boolean = false, // 是否归档
    val createdAt: Long,
    val updatedAt: Long,
    val duration: Long? = null, // 语音时长
    val fileUrl: String? = null,
    val todoCount: Int = 0, // 待办事项总数
    val completedTodoCount: Int = 0, // 已完成的待办事项数
    val summary: String? = null, // 音频总结
    val endTime: Long? = null, // 结束时间
    val sumStatus: String? = null, // 摘要状态
    val metadata: Map<String, @RawValue Any>? = null, // 元数据
    val recordingType: String? = null, // 录音类型
    val transcriptionStatus: String? = null, // 转写状态
    val textToSpeechStatus: String? = null, // 文本转语音状态
    val singlePaymentStatus: String? = null, // 单点支付状态
    val transcriptionSyncStatus: String? = null
) : Parcelable {
    
    /**
     * 是否包含待办事项
     */
    val hasTodos: Boolean
        get() = todoCount > 0
    
    /**
     * 完成进度百分比
     */
    val progressPercentage: Int
        get() = if (todoCount > 0) (completedTodoCount * 100 / todoCount) else 100
    
    /**
     * 是否已完成（所有待办事项都已完成）
     */
    val isCompleted: Boolean
        get() = todoCount > 0 && completedTodoCount >= todoCount
}
