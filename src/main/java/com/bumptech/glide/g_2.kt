package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.remote.dto.FolderDTO
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.data.remote.dto.UserInfoDTO
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Shrinker-outlined helpers of the app (name left by the shrinker): server DTOs to models and the
 * refresh flags the lists and the quota read.
 */
object g_2 {
    /** A folder of the server's list as the lists show it. */
    @JvmStatic
    fun p(dto: FolderDTO): Folder = Folder.fromDTO(dto)

    /** A note of the server's list as the lists show it; times are ISO local time strings. */
    @JvmStatic
    fun q(dto: NoteListItemDTO): Note {
        val start = millis(dto.startTime)
        val end = millis(dto.endTime)
        return Note(
            id = dto.id,
            title = dto.title ?: "",
            content = "",
            type = when (dto.noteType) {
                "DOCUMENT" -> NoteType.DOCUMENT
                "TEXTVIEO" -> NoteType.TEXTVIEO
                else -> NoteType.VOICE
            },
            scenario = dto.scenario,
            isPinned = dto.isPinned,
            isArchived = dto.isArchived,
            createdAt = millis(dto.createdAt) ?: 0L,
            updatedAt = millis(dto.updatedAt) ?: millis(dto.createdAt) ?: 0L,
            duration = if (start != null && end != null) end - start else null,
            todoCount = dto.todoCount,
            completedTodoCount = dto.completedTodoCount,
            summary = dto.summary,
            endTime = end,
            sumStatus = dto.sumStatus,
            recordingType = dto.recordingType,
            transcriptionStatus = dto.transcriptionStatus,
            textToSpeechStatus = dto.textToSpeechStatus,
            transcriptionSyncStatus = dto.transcriptionSyncStatus,
            metadata = listOfNotNull(dto.analysisStatus?.let { "analysisStatus" to it }, dto.analysisRole?.let { "analysisRole" to it })
                .toMap().ifEmpty { null }
        )
    }

    private fun millis(time: String?): Long? = time?.let {
        runCatching { LocalDateTime.parse(it.removeSuffix("Z")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
    }

    /** The signed-in user of the server's user info. */
    @JvmStatic
    fun r(dto: UserInfoDTO): User = User(
        dto.id.toString(), dto.phoneNumber ?: "", dto.nickname, dto.avatarUrl,
        SubscriptionType.values().firstOrNull { it.name == dto.memberType } ?: SubscriptionType.FREE, dto.memberExpireTime
    )

    /** The refresh flags the home screen and the knowledge base read. */
    @JvmStatic
    fun h(context: Context): SharedPreferences = context.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)

    /** Keeps the number of to-dos for the badge until the next load. */
    @JvmStatic
    fun n(context: Context, count: Int) = h(context).edit().putInt("todo_count", count).apply()

    /** The lists are fresh again. */
    @JvmStatic
    fun d(context: Context) = h(context).edit().putBoolean("needs_refresh", false).apply()

    /** The quota changed: reload it on the next visit. */
    @JvmStatic
    fun i(context: Context) = context.getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
        .edit().putBoolean("quota_needs_refresh", true).apply()

    /** The notes or to-dos changed: reload the lists on the next visit. */
    @JvmStatic
    fun j(context: Context) = h(context).edit().putBoolean("needs_refresh", true).apply()

    /** The content changed since the last sync. */
    @JvmStatic
    fun k(context: Context) = context.getSharedPreferences("content_sync_flags", Context.MODE_PRIVATE)
        .edit().putBoolean("needs_sync", true).apply()
}
