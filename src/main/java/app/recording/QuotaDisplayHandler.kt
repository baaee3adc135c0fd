/*
 * A callback whose handling depends on the type fixed at construction. Type 0 reads the value as
 * quota info and writes the remaining voice and voice-file quotas into two text views. Any other
 * type reads the value as a message and shows it in a short toast.
 */
package app.recording

import android.widget.Toast
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.ui.voice.RecordingFileActivity

private class QuotaDisplayHandler(
        private val activity: RecordingFileActivity,
        private val type: Int
    ) : (Any?) -> Unit {
        override fun invoke(value: Any?) {
            when (type) {
                0 -> {
                    // A null or non-matching response is ignored, so the quota texts stay
                    // unchanged.
                    val informationResponse = value as QuotaInfoResponse? ?: return
                    val voiceUsed = informationResponse.voiceUsed
                    val voiceTotal = informationResponse.voiceTotal
                    val voiceFileUsed = informationResponse.voiceFileUsed
                    val voiceFileTotal = informationResponse.voiceFileTotal

                    // Remaining quota is total minus used, floored at zero. For example, 120 used
                    // of 100 total shows 0 instead of -20.
                    val i = activity.formatQuota(
                        (voiceTotal - voiceUsed).coerceAtLeast(0L), voiceTotal
                    )
                    activity.binding.voiceQuotaText.text = i
                    val f = activity.formatQuota(
                        (voiceFileTotal - voiceFileUsed).coerceAtLeast(0L), voiceFileTotal
                    )
                    activity.binding.fileQuotaText.text = f
                }

                else -> {
                    // msg handler
                    val message = value as String?
                    if (!message.isNullOrBlank()) {
                        // Only non-null, non-blank messages reach this toast.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
