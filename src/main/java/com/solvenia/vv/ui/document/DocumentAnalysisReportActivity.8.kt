package com.solvenia.vv.ui.document

import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.QaMessageAdapter
import app.document.analysis.ReportActionLambda
import app.voice.ExportType
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.service.ActionDispatchLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DocumentAnalysisReportActivity : AppCompatActivity() {

    val inflater by lazy(ReportActionLambda(this, lambdaId = 7))

    val callback = QaMessageAdapter(this)

    lateinit var binding: ActivityDocumentAnalysisReportBinding

    val adapter by lazy(ActivityLazyBuilder(this))

    var loadJob: Job? = null

    val lazyAdapter by lazy(ReportActionLambda(this, lambdaId = 3))

    private var currentAudioNoteDetail: AudioNoteDetail? = null

    lateinit var apiService: QuickNoteApiService

    private val completedTaskFetchingLambda by lazy { ActionDispatchLambda(this, lambdaId = 3) }


    // Syncs the local download task record with the server's task status.
    suspend fun fetchDownloadTaskStatus(
        noteId: String,
        taskType: ExportType
    ) {
        try {
            // The task id is the note id and the lowercased type name joined by an underscore, so
            // note "42" with a type named PDF gives "42_pdf".
            val taskId = "${noteId}_${taskType.name.lowercase()}"
            val response = apiService.getDownloadTaskStatus(taskId)

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null && responseBody.isSuccess) {
                    val data = responseBody.data
                    if (data != null) {
                        val serverTaskId = data.taskId
                        val serverStatus = data.status
                        val errorMessage = data.errorMessage

                        // A FAILED status whose message says the task is gone means the server no
                        // longer has it, so the local cache and record are dropped rather than
                        // saved as failed.
                        if (serverStatus == "FAILED" &&
                            (errorMessage?.contains("任务不存在") == true ||
                             errorMessage?.contains("not exist", ignoreCase = true) == true)) {
                            withContext(Dispatchers.IO) {
                                deleteCacheAndRecord(noteId, taskType)
                            }
                            return
                        }

                        // 任务存在，更新本地记录
                        val serverProgress = data.progress
                        val createdAt = data.createdAt
                        // Every other status, FAILED included, overwrites the local record with
                        // the server's values.
                        withContext(Dispatchers.IO) {
                            insertDownloadTaskRecord(
                                noteId, taskType, serverTaskId, serverStatus, serverProgress, createdAt
                            )
                        }
                        return
                    }
                    // A successful reply with no data is treated like a missing task.
                    withContext(Dispatchers.IO) {
                        deleteCacheAndRecord(noteId, taskType)
                    }
                    return
                }
            }
            // Only a 404 clears local state. Other HTTP errors leave the local record as it is.
            if (response.code() == 404) {
                withContext(Dispatchers.IO) {
                    deleteCacheAndRecord(noteId, taskType)
                }
            }
        } catch (e: Exception) {
            // Status check failures are ignored
        }
    }
}
