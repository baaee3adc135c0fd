/*
 * Keeps a per-document list of question-and-answer messages. The list is loaded once, at
 * construction, from the Gson JSON in the "qa_history" SharedPreferences entry whose key is built
 * from the document id. New messages get the current time and are capped at 20 by dropping the
 * oldest. The class also checks questions for Chinese words that refer to earlier conversation.
 */
package app.document.analysis

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvenia.vv.data.model.QaMessage

internal class QaHistory(
    val context: Context,
    val documentId: String
) {
    val messages = mutableListOf<QaMessage>()
    private val maxMessages = 20

    init {
        val sp = context.getSharedPreferences("qa_history", Context.MODE_PRIVATE)
        val json = sp.getString("qa_${documentId}", null)
        if (json != null) {
            try {
                val type = object : TypeToken<List<QaMessage>>() {}.type
                val list: List<QaMessage> = Gson().fromJson(json, type)
                messages.clear()
                messages.addAll(list)
            } catch (_: Exception) {
                // JSON that cannot be parsed leaves the history empty and does not make
                // construction fail.
                messages.clear()
            }
        }
    }

    fun addMessage(role: String, content: String) {
        messages.add(
            QaMessage(
                role = role,
                content = content,
                timestamp = System.currentTimeMillis()
            )
        )
        // Removes one entry per add, so a list already at 20 stays at 20; a loaded list longer
        // than 20 shrinks by only one per add.
        if (messages.size > maxMessages) {
            messages.removeAt(0)
        }
    }

    fun containsHistoryKeyword(question: String): Boolean {
        val keywords = listOf(
            "之前",
            "上次",
            "刚刚",
            "刚才",
            "前面",
            "历史",
            "之前问",
            "上次问",
            "刚才问",
            "刚刚问"
        )
        return keywords.any { question.contains(it) }
    }
}
