/*
 * Renames a note from the result screen. When syncStatus is "FAILED", the title is written only to
 * the local store. Otherwise the server update runs first. The local store, on-screen title and a
 * refresh flag are updated only if the HTTP call succeeded and the body reports success. Every
 * outcome ends in a toast, and exceptions are caught, toasted and logged.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The result screen's note-title save (the rename dialog's, and ActionDispatchLambda's), run by [SaveNoteTitleCoroutine]. */
suspend fun RecordingFileResultActivity.saveNoteTitle(noteId: String, newTitle: String) = SaveNoteTitleCoroutine(this, noteId, newTitle).run()

/**
 * 保存笔记名称协程任务
 */
class SaveNoteTitleCoroutine(
    private val activity: RecordingFileResultActivity,
    private val noteId: String,
    private val newTitle: String
) {
    suspend fun run() {
        try {
            // 1. 判断是否为本地保存模式（同步失败的情况）
            val isLocalSave =  activity.syncStatus == "FAILED"

            // The comparison is exact and case-sensitive; any value other than "FAILED" takes the
            // server path.
            if (isLocalSave) {
                // 同步失败：直接保存到本地数据库
                withContext(Dispatchers.IO) {
                    // 更新本地数据库的笔记标题
                    activity.updateVoiceNoteJob(noteId, newTitle)
                }

                // 2. 更新UI显示
                activity.showTitle(newTitle)

                // 3. 显示提示：已保存到本地
                Toast.makeText(
                    activity,
                    "已保存到本地",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // 同步成功：使用API保存并更新本地
                val startTime = System.currentTimeMillis()

                // 调用更新笔记标题接口
                val response = withContext(Dispatchers.IO) {
                    // After each withContext on Dispatchers.IO returns, execution resumes on the
                    // calling coroutine's dispatcher, where showTitle and the toasts run.
                    activity.updateNoteTitle(noteId, newTitle)
                }

                val apiCallDuration = System.currentTimeMillis() - startTime

                // 2. 检查响应是否成功
                val code = response.code()
                // Both checks are needed: a 2xx response can still carry isSuccess() false, and a
                // null body counts as failure because null == true is false.
                val isSuccess = response.isSuccessful && response.body()?.isSuccess() == true
                val bodyData = response.body()?.data
                val errorMsg = if (!response.isSuccessful) response.errorBody()?.string() else null

                if (isSuccess) {
                    // 3. 更新本地数据库的笔记标题
                    withContext(Dispatchers.IO) {
                        // 更新本地数据库的笔记标题
                        activity.updateVoiceNoteJob(noteId, newTitle)
                    }

                    // 4. 更新UI显示
                    activity.showTitle(newTitle)

                    // 5. 设置刷新标志
                    val sharedPref = activity.getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
                    // needs_refresh is set only after a successful server save, never on the
                    // local-only path.
                    sharedPref.edit().putBoolean("needs_refresh", true).apply()

                    // 6. 显示成功提示
                    Toast.makeText(
                        activity,
                        "已保存",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    // 3. 显示错误提示
                    Toast.makeText(
                        activity,
                        "保存失败",
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }

        } catch (e: Exception) {
            // 顶层异常捕获
            Toast.makeText(
                activity,
                "保存异常",
                Toast.LENGTH_SHORT
            ).show()

            // This catch also covers a failing local update after a successful server call, in
            // which case the server keeps the new title while the user sees the error toast.
            Log.e("RecordingFileResult", "[结果页面] 保存笔记名称异常: noteId=$noteId, newTitle=$newTitle", e)
        }
    }
}
