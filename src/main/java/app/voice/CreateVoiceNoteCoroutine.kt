/*
 * Creates a pending voice note record and returns its new id. createVoiceNote builds the title
 * from the base name and the current local minute, and resolves a device id kept in the
 * quota_manager_v2 preferences. It inserts the entity through the repository's noteDao, then
 * records the id as current_note_id in the repository's own prefs.
 */
package app.voice

import android.provider.Settings
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class CreateVoiceNoteCoroutine(
    private val repository: TranscriptionManager,
    private val baseName: String
) {
    suspend fun createVoiceNote(): String {
        val noteId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        val dateStr = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(
            Date(now)
        )
        val scopeName = "${baseName}_${dateStr}"
        val prefs = (repository.context).getSharedPreferences(
            "quota_manager_v2",
            0
        )
        // The first call reads the system android_id, or a random UUID when that is null, and
        // saves it so later notes reuse the same userId.
        var deviceId = prefs.getString("device_id", null as String?)
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(
                repository.context.contentResolver,
                "android_id"
            ) ?: UUID.randomUUID().toString()
            prefs.edit().putString("device_id", deviceId as String?).apply()
        }
        val timestamp = System.currentTimeMillis()
        val entity = LocalVoiceNoteEntity(
            noteId = noteId,
            title = scopeName,
            scenario = baseName,
            transcriptionJson = "[]",
            status = "PENDING",
            createdAt = timestamp,
            lastUpdatedAt = timestamp,
            startTime = timestamp,
            userId = deviceId,
            segmentCount = 0,
            charCount = 0
        )
        (repository.noteDao).insert(entity)
        // This runs only after insert returns, so current_note_id never names a note whose insert
        // threw.
        repository.prefs.edit().putString(
            "current_note_id",
            noteId as String?
        ).apply()
        return noteId
    }
}
