/*
 * Observes a nullable string for one note, and kind decides what the string means. With kind 0 it
 * is a summary status that drives the loading, content and retry views, the timeout hint and
 * keep-screen-on. With any other kind it is summary JSON that is parsed and bound to the fragment.
 * A parse failure is logged with the note id, hides the timeout hint and shows a toast.
 */
package app.recording

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.summary.SummaryJsonParser
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/** 观察 AI 总结状态 / 内容的 Observer。kind 0=状态, 其他=内容 */
class SummaryStatusObserver(
    private val fragment: RecordingDetailFragment,
    private val noteId: String,
    private val kind: Int
) : Observer<String?> {
    override fun onChanged(status: String?) {
        when (kind) {
            0 -> {
                when (status) {
                    "ready" -> {
                        fragment.setKeepScreenOn(false)
                        fragment.binding!!.loadingGroup.visibility = View.GONE
                        fragment.binding!!.contentGroup.visibility = View.VISIBLE
                        fragment.binding!!.retryGroup.visibility = View.GONE
                        fragment.binding!!.tvSummaryHint.visibility = View.GONE
                        // Removes the scheduled timeout runnable, if any, and clears the field so
                        // it cannot fire after the summary is ready.
                        val pending = fragment.pendingTimeoutRunnable
                        if (pending != null) {
                            fragment.mainHandler.removeCallbacks(pending)
                        }
                        fragment.pendingTimeoutRunnable = null
                    }

                    "failed", "unknown" -> {
                        fragment.hideTimeoutHint()
                        if (status == "failed") {
                            Toast.makeText(fragment.requireContext(), "总结失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    "running" -> {
                        fragment.showTimeoutHint()
                    }

                    null -> {
                        return
                    }
                }
            }

            else -> {
                // Null content is ignored. A non-null string that fails to parse lands in the
                // catch below.
                val content = status ?: return
                try {
                    val noteSummary = SummaryJsonParser.parseSummaryJson(content)
                    fragment.bindNote(noteSummary)
                } catch (e: Exception) {
                    Log.e("RecordingDetail", "解析AI总结JSON失败: noteId=$noteId", e)
                    fragment.hideTimeoutHint()
                    Toast.makeText(fragment.requireContext(), "总结数据格式错误，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
