/*
 * Stores one document analysis response in two local tables, the full note row and the lighter
 * list-item row, both keyed by noteId. It first reads any existing note so that fields the
 * response leaves empty keep their stored values, then merges the note metadata and builds an
 * updated copy or a new entity for each table. The whole response is also kept as JSON under
 * "analysisDetailJson", which CachedDetailLoader reads back. Any exception is logged with
 * noteIdForLog and swallowed, so the caller gets no sign of failure.
 */
package app.voice

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.dao.NoteDao
import com.solvenia.vv.data.local.dao.NoteListItemDao
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.NoteListItemEntity
import com.solvenia.vv.data.model.DocumentAnalysisResponse

class DocumentAnalysisSaver(
    private val context: Context,
    private val noteId: String,
    private val response: DocumentAnalysisResponse,
    private val noteIdForLog: String
) {
    fun save() {
        try {
            val db = QuickNoteDatabase.getDatabase(context.applicationContext)
            val noteDao: NoteDao = db.noteDao()
            val noteListDao: NoteListItemDao = db.noteListItemDao()
            val existingNote = noteDao.getNoteById(noteId)
            val gson = DocumentSaver.gson
            // The response time is used first, then the stored note's time, then the current time;
            // for example, an unparseable response date with no stored note gives the current
            // time.
            val createdAt = DocumentSaver.parseIsoDate(response.createdAt) ?: existingNote?.createdAt ?: System.currentTimeMillis()
            // The elvis chain inside picks the first non-null string, not the first one that
            // parses: if analysisCompletedAt is present but parseIsoDate returns null, the result
            // is the current time and analysisStartedAt is never tried.
            val updatedAt = DocumentSaver.parseIsoDate(
                response.analysisCompletedAt ?: response.analysisStartedAt ?: response.createdAt
            ) ?: System.currentTimeMillis()
            // A blank summary counts as absent, so it cannot overwrite stored content or summary
            // below.
            val summary = response.summary?.takeIf { it.isNotBlank() }
            val analysisReportJson = response.analysisReport?.let { DocumentSaver.gson.toJson(it) }
            val fullDetailJson = DocumentSaver.gson.toJson(response)
            // Metadata starts from the stored map, so keys this method does not touch are kept;
            // each known key is then set or removed.
            val mergedMetadata = existingNote?.metadata.orEmpty().toMutableMap()
            // A missing or blank status is stored as "COMPLETED".
            mergedMetadata["analysisStatus"] = response.analysisStatus?.takeIf { it.isNotBlank() } ?: "COMPLETED"
            val analysisError = response.analysisError?.takeIf { it.isNotBlank() }
            // The key is removed when the response has no error, so an error from an earlier save
            // does not stay in metadata; the same pattern is used for fileUrl, fileName,
            // analysisScenario and analysisRole.
            if (analysisError != null) mergedMetadata["analysisError"] = analysisError else mergedMetadata.remove("analysisError")
            val fileUrl = response.fileUrl?.takeIf { it.isNotBlank() }
            if (fileUrl != null) mergedMetadata["fileUrl"] = fileUrl else mergedMetadata.remove("fileUrl")
            val fileName = response.fileName?.takeIf { it.isNotBlank() }
            if (fileName != null) mergedMetadata["fileName"] = fileName else mergedMetadata.remove("fileName")
            val scenario = response.scenario?.takeIf { it.isNotBlank() }
            if (scenario != null) mergedMetadata["analysisScenario"] = scenario else mergedMetadata.remove("analysisScenario")
            val analysisRole = response.analysisRole?.takeIf { it.isNotBlank() }
            if (analysisRole != null) mergedMetadata["analysisRole"] = analysisRole else mergedMetadata.remove("analysisRole")
            // This key is always set, so the map is never empty here and finalMetadata below is
            // never null.
            mergedMetadata["analysisDetailJson"] = fullDetailJson
            val finalMetadata = mergedMetadata.takeIf { it.isNotEmpty() }?.toMap()

            val noteEntity = if (existingNote != null) {
                existingNote.copy(
                    title = response.title ?: response.fileName ?: existingNote.title,
                    content = summary ?: existingNote.content,
                    type = "DOCUMENT",
                    updatedAt = updatedAt,
                    todoCount = response.todoCount,
                    summary = summary ?: existingNote.summary,
                    summaryJson = analysisReportJson ?: existingNote.summaryJson,
                    metadata = finalMetadata,
                    serverId = existingNote.serverId ?: noteId,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = System.currentTimeMillis(),
                    scenario = response.scenario ?: existingNote.scenario,
                    transcriptionSyncStatus = response.transcriptionSyncStatus ?: existingNote.transcriptionSyncStatus
                )
            } else {
                // A new row uses noteId as both id and serverId, a fixed fallback title, empty
                // content when there is no summary, no tags and not pinned.
                NoteEntity(
                    id = noteId,
                    title = response.title ?: response.fileName ?: "未命名文档",
                    content = summary ?: "",
                    type = "DOCUMENT",
                    tags = emptyList(),
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    isPinned = false,
                    todoCount = response.todoCount,
                    summary = summary,
                    summaryJson = analysisReportJson,
                    metadata = finalMetadata,
                    serverId = noteId,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = System.currentTimeMillis(),
                    scenario = response.scenario,
                    transcriptionSyncStatus = response.transcriptionSyncStatus
                )
            }
            // The note is written first because the list row copies its resolved title from
            // noteEntity.
            noteDao.insertNote(noteEntity)

            val existingSummary = noteListDao.getNoteById(noteId)
            val summaryEntity = if (existingSummary != null) {
                // Unlike the note metadata, the list row takes analysisError straight from the
                // response, so a null clears the stored value and a blank string is kept as is.
                existingSummary.copy(
                    title = noteEntity.title,
                    type = "DOCUMENT",
                    scenario = response.scenario ?: existingSummary.scenario,
                    updatedAt = updatedAt,
                    todoCount = response.todoCount,
                    summary = summary ?: existingSummary.summary,
                    transcriptionSyncStatus = response.transcriptionSyncStatus ?: existingSummary.transcriptionSyncStatus,
                    analysisStatus = response.analysisStatus ?: existingSummary.analysisStatus,
                    analysisError = response.analysisError,
                    analysisRole = response.analysisRole ?: existingSummary.analysisRole
                )
            } else {
                // A new list row shares createdAt and updatedAt with the note row, so both tables
                // show the same times.
                NoteListItemEntity(
                    id = noteId,
                    title = noteEntity.title,
                    type = "DOCUMENT",
                    scenario = response.scenario,
                    updatedAt = updatedAt,
                    createdAt = createdAt,
                    todoCount = response.todoCount,
                    isPinned = false,
                    summary = summary,
                    transcriptionSyncStatus = response.transcriptionSyncStatus,
                    analysisStatus = response.analysisStatus,
                    analysisError = response.analysisError,
                    analysisRole = response.analysisRole
                )
            }
            noteListDao.insertNote(summaryEntity)
        } catch (e: Exception) {
            // If the list-row step throws, the note row written above stays in place; this catch
            // does not undo it.
            Log.e("DocAnalysisStore", "persist failed: noteId=$noteIdForLog", e)
        }
    }
}
