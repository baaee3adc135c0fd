/*
 * Renames a speaker in three steps. It writes the edited segment locally, then rewrites every
 * cached segment sharing its speakerId and republishes the list. Finally it sends one batch
 * request keyed by speakerId to the server. The server step has its own try block, so only a
 * failure before it can stop the saved message.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel

/**
 * 修改说话人姓名的协程任务：先更新本地，再更新内存中的片段，最后调用服务器批量更新接口。
 */
class SpeakerNameSyncCoroutine(
    private val recordingId: String,
    private val segmentId: Long,
    private val newSpeakerName: String,
    private val viewModel: RecordingFileResultViewModel
) {
    suspend fun execute() {
        try {
            // 获取被修改片段的 speakerId
            val targetSegment = viewModel.cachedSegments.firstOrNull { it.id == segmentId } ?: return
            val speakerId = targetSegment.speakerId

            // 先更新本地数据库
            viewModel.transcriptionManager.updateNoteField(recordingId, segmentId, newSpeakerName)

            // 批量更新内存中的 cachedSegments
            var updatedCount = 0
            // With speakerIds [A, B, A] and an edit on an A segment, cached indices 0 and 2 get
            // the new name.
            viewModel.cachedSegments.forEachIndexed { index, segment ->
                if (segment.speakerId == speakerId) {
                    viewModel.cachedSegments[index] = segment.copy(speakerName = newSpeakerName)
                    updatedCount++
                }
            }

            // 重新推送 segments 触发 UI 刷新
            viewModel.mutableSegments.value = viewModel.cachedSegments.toList()

            // 调用批量更新的 API，失败只记录日志，不影响本地结果
            try {
                // The server receives the speakerId, not the segmentId, so it can apply the name
                // to all of that speaker's segments.
                val requestBody = mapOf("speakerId" to speakerId, "speakerName" to newSpeakerName)
                val response = viewModel.apiService.batchUpdateSpeakerName(recordingId, requestBody)
                val apiBody = response.body()

                // The server step counts as done only with an HTTP success, a non-null body and
                // isSuccess() all true.
                if (response.isSuccessful && apiBody != null && apiBody.isSuccess()) {
                    val dataMap = apiBody.data as Map<*, *>?
                    val serverCount = dataMap?.get("updatedCount") as? Number ?: 0
                } else {
                    response.message()
                }
            } catch (e: Exception) {
                Log.e("RecordingFileResultVM", "[更新备注] 服务器批量更新异常", e)
            }

            // This is reached even when the server request failed or threw, because that error was
            // caught above.
            viewModel.mutableLoaded.value = "备注已保存"
        } catch (e: Exception) {
            // Only errors from the local steps land here, and they also prevent the server
            // request.
            Log.e("RecordingFileResultVM", "[更新备注] 更新失败", e)
            viewModel.mutableErrorMessage.value = "更新说话人姓名失败: ${e.message}"
        }
    }
}
