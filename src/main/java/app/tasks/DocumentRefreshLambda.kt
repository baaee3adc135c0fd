package app.tasks

import android.util.Log
import android.widget.Toast
import app.note.nav.NoteDetailNavigator
import app.voice.DocumentSaver
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.MainActivity

class DocumentRefreshLambda(
    private val note: Note,
    private val activity: MainActivity,
) {
    suspend operator fun invoke() {
        // Read before the request so the comparison is against the status held locally;
        // uppercasing makes it case-insensitive, e.g. stored "processing" and returned
        // "PROCESSING" count as unchanged, while a null before and any non-null after counts as
        // changed.
        val beforeStatus = NoteDetailNavigator.getDocumentAnalysisStatus(note)?.uppercase()

        try {
            val response = activity.api.getDocumentAnalysisDetail(note.id)

            if (response.isSuccessful) {
                val analysisDetail = response.body()?.data
                val afterStatus = analysisDetail?.analysisStatus?.uppercase()

                // Saved even when the status is unchanged, so every successful call updates the
                // stored detail.
                if (analysisDetail != null) {
                    // 保存最新的状态
                    kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn<Any?> { DocumentSaver.saveDocument(activity.applicationContext, note.id, analysisDetail, it) }
                }

                // 状态变化则刷新UI
                if (analysisDetail != null && afterStatus != null && afterStatus != beforeStatus) {
                    // 强制刷新数据
                    activity.viewModel.loadNotes(forceRefresh = true)
                    activity.viewModel.loadTodos(forceRefresh = true)
                    activity.viewModel.loadTodoGroups(forceRefresh = true)
                    Toast.makeText(activity, "状态已刷新", Toast.LENGTH_SHORT).show()
                } else {
                    // Also reached when the body, its data or the returned status is null.
                    Toast.makeText(activity, "状态无变化", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "刷新失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Exceptions from the request or the save land here, while a non-success response
            // takes the branch above.
            Log.e("MainActivity", "刷新文档状态异常: noteId=${note.id}", e)
            Toast.makeText(activity, "刷新失败，请检查网络", Toast.LENGTH_SHORT).show()
        }
    }
}
