/*
 * Reads the key decisions from the view model's AI summary JSON and opens the key-decisions editor
 * with them. If there is no summary, it shows a toast and opens nothing. If the JSON is malformed,
 * the editor still opens with an empty list. Any other failure is logged and shown as a toast.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import org.json.JSONArray
import org.json.JSONObject

internal class KeyDecisionsLoader(private val fragment: RecordingDetailFragment, private val noteId: String) {
    suspend fun load() {
        try {
            val summaryJson = fragment.viewModel.summaryJson.value

            if (summaryJson == null) {
                Toast.makeText(
                    fragment.requireContext(),
                    "未找到AI摘要，请等待摘要生成完成",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // A parse error is contained here, so the editor opens with no decisions instead of
            // failing.
            val decisions = try {
                val json = JSONObject(summaryJson)
                // A missing or non-array "key_decisions" is treated as empty.
                val decisionsArray = json.optJSONArray("key_decisions") ?: JSONArray()
                val decisionsList = mutableListOf<String>()
                for (i in 0 until decisionsArray.length()) {
                    // Null and blank entries are dropped. For example, ["A", "", "B"] yields ["A",
                    // "B"].
                    val decision = decisionsArray.optString(i, null)
                    if (decision != null && decision.isNotBlank()) {
                        decisionsList.add(decision)
                    }
                }
                decisionsList
            } catch (e: Exception) {
                Log.e("RecordingDetail", "解析关键决策失败", e)
                mutableListOf()
            }

            // The raw summary string is passed along with the list, so the editor gets the full
            // summary as well.
            RecordingDetailFragment.showKeyDecisionsEditor(fragment, noteId, decisions, summaryJson)

        } catch (e: Exception) {
            Log.e("RecordingDetail", "获取关键决策失败", e)
            Toast.makeText(
                fragment.requireContext(),
                "获取关键决策失败：${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
