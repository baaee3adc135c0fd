/*
 * Replaces the key_decisions array inside a summary JSON object, sends the whole summary to the
 * server, and on success mirrors it into the view model and the local database and flags the list
 * for refresh. An inner try covers the network step, so a rejected or failed request shows an
 * error toast and returns before the success toast. The outer try catches errors outside it, such
 * as input that is not a valid JSON object.
 */
package app.recording

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SaveKeyDecisionsAction(
    private val decisionsJson: String,
    private val keyDecisions: List<String>,
    private val noteId: String,
    private val fragment: RecordingDetailFragment
) {

    suspend fun save() {
        try {
            // 更新 result 中的 key_decisions
            val resultObj = JSONObject(decisionsJson)
            val decisionsArray = JSONArray()
            keyDecisions.forEach { decisionsArray.put(it) }
            // put overwrites any existing key_decisions value and leaves the object's other fields
            // untouched; an empty list stores an empty array.
            resultObj.put("key_decisions", decisionsArray)

            val updatedResult = resultObj.toString()

            // 调用 API 保存
            try {
                val response = withContext(Dispatchers.IO) {
                    fragment.apiService.updateNoteSummary(noteId, mapOf("summary_data" to updatedResult))
                }

                // Local state changes only after the server accepts the update, so a rejected save
                // leaves the view model and database as they were.
                if (response.isSuccessful) {
                    // 更新本地状态
                    fragment.viewModel.mutableResult.value = updatedResult
                    // 保存到本地数据库
                    withContext(Dispatchers.IO) {
                        // Runs on the IO dispatcher and finishes before the needs_refresh flag is
                        // written to the refresh_flags preferences.
                        SaveSummaryLocalTask(fragment, noteId, updatedResult).execute()
                    }
                    // 标记列表需要刷新
                    fragment.requireContext().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("needs_refresh", true)
                        .apply()
                } else {
                    Toast.makeText(fragment.requireContext(), "保存失败：${response.message()}", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "关键决策同步到远程异常: noteId=$noteId", e)
                // Uses the nullable context rather than requireContext, so the toast is skipped
                // instead of throwing when the fragment is detached.
                fragment.context?.let { Toast.makeText(it, "保存失败：${e.message}", Toast.LENGTH_SHORT).show() }
                return
            }
            // Reached only when the request succeeded, because both failure branches above return
            // early.
            Toast.makeText(fragment.requireContext(), "保存成功", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "保存关键决策失败: noteId=$noteId", e)
            fragment.context?.let { Toast.makeText(it, "保存失败：${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {

        private const val TAG = "RecordingDetail"
    }
}
