/*
 * Routes the live-recording screen's callbacks, with the constructor's type number choosing what
 * each call does. The Any? entry point casts the value for its type. Segments open an edit dialog
 * (0, 1), and Booleans drive the recording flag and timer (2) or the stop-reason check (4). A Long
 * updates the duration (3) and a segment list refreshes the transcript (5). Strings go to the
 * String? overload, which handles partial text (6), status text (7) and notice messages for every
 * other type. A value of the wrong kind throws ClassCastException.
 */
package app.recording

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.dialog.EditContentDialog
import app.dialog.SpeakerNoteDialog
import app.speech.RecognitionSession
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

internal class VoiceRecordLiveCallback(
    private val activity: VoiceRecordLiveActivity,
    private val type: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                editSegment(value as TranscriptionSegment)
            }
            1 -> {
                editSegment(value as TranscriptionSegment)
            }
            2 -> {
                onRecordingStateChanged(value as Boolean)
            }
            3 -> {
                val elapsed = value as Long
                activity.updateDuration(elapsed)
            }
            4 -> {
                onRecordingStateChanged(value as Boolean)
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val items = value as List<TranscriptionSegment>
                activity.transcriptionAdapter.submitList(items)
                // Posting defers the scroll until the current main-thread work has finished, after
                // the list has been submitted.
                activity.binding.recyclerTranscription.post {
                    activity.scrollToBottom(items)
                }
                // Pending partial text counts as content, so the empty view shows only when both
                // the list and the partial text are empty.
                val hasPartial = !activity.viewModel.pendingText.value.isNullOrEmpty()
                activity.binding.layoutEmpty.visibility = if (items.isEmpty() && !hasPartial) View.VISIBLE else View.GONE
                val itemCount = items.size
                if (items.isNotEmpty()) {
                    // The dismissal is stored in the recording_hints preferences. Until then, the
                    // hint is set up only while it is hidden, so repeated list updates don't
                    // rebind it.
                    val sp = activity.getSharedPreferences("recording_hints", Context.MODE_PRIVATE)
                    if (sp.getBoolean("hint_dismissed", false)) {
                        activity.binding.layoutHint.visibility = View.GONE
                    } else if (activity.binding.layoutHint.visibility == View.GONE) {
                        activity.binding.layoutHint.visibility = View.VISIBLE
                        activity.binding.tvHint.text = if (activity.speakerRecognitionEnabled) {
                            "\u70b9\u51fb\u4eba\u7269\u66f4\u6539\u5907\u6ce8\uff0c\u53cc\u51fb\u53ef\u4fee\u6539\u5185\u5bb9"
                        } else {
                            "\u53cc\u51fb\u53ef\u4fee\u6539\u5185\u5bb9"
                        }
                        activity.binding.btnCloseHint.setOnClickListener {
                            sp.edit { putBoolean("hint_dismissed", true) }
                            activity.binding.layoutHint.visibility = View.GONE
                        }
                    }
                }
            }
            // value as String? has the static type String?, so this call resolves to the more
            // specific String? overload below instead of recursing into this method.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                invoke(value as String?)
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                invoke(value as String?)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                invoke(value as String?)
            }
        }
    }

    operator fun invoke(t: String?) {
        when (type) {
            6 -> {
                val text = t
                // Null or empty partial text shows a fixed placeholder, and the empty view appears
                // only if the final transcript is also empty.
                if (text.isNullOrEmpty()) {
                    activity.binding.tvRealtimeText.text = "\uff08\u9996\u6b21\u8bb2\u8bdd\u540e\u5927\u69821-10\u79d2\u5185\u4f1a\u8bc6\u522b\u51fa\u6587\u5b57\uff09"
                    if (activity.viewModel.transcript.value.isNullOrEmpty()) {
                        activity.binding.layoutEmpty.visibility = View.VISIBLE
                    }
                } else {
                    val spannable = SpannableString(text)
                    // Both spans cover the whole text: a size of 14 density-independent pixels and
                    // a fixed color.
                    spannable.setSpan(AbsoluteSizeSpan(14, true), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor("#1A1A1A")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    activity.binding.tvRealtimeText.text = spannable
                    activity.binding.layoutEmpty.visibility = View.GONE
                    activity.binding.tvRealtimeText.post(VoiceRecordLiveTask(activity, 1))
                }
            }
            7 -> {
                // Type 7 requires a non-null string, and null throws NullPointerException here.
                activity.handleStatusText(t!!)
            }
            else -> {
                val text = t
                if (!text.isNullOrEmpty()) {
                    // The first fixed message reports a content risk to the activity, the second
                    // is dropped, and the third shows an error-styled hint. Any other text becomes
                    // a short toast.
                    when (text) {
                        "\u5f53\u524d\u5185\u5bb9\u5b58\u5728\u98ce\u9669" -> activity.onContentRisk()
                        // This message is ignored on purpose
                        "\u5185\u5bb9\u5b89\u5168\u68c0\u6d4b\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc" -> { }
                        "\u8bf7\u6ce8\u610f\u5185\u5bb9\u53ef\u80fd\u5305\u542b\u654f\u611f\u4fe1\u606f" -> {
                            activity.binding.layoutHint.visibility = View.VISIBLE
                            activity.binding.layoutHint.setBackgroundColor(ContextCompat.getColor(activity, R.color.error_light))
                            activity.binding.tvHint.text = text
                            activity.binding.tvHint.setTextColor(ContextCompat.getColor(activity, R.color.error_red))
                            // The error hint hides itself after 60,000 ms, which is one minute.
                            activity.handler.postDelayed(
                                { activity.binding.layoutHint.visibility = View.GONE },
                                60_000
                            )
                        }
                        else -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun editSegment(segment: TranscriptionSegment) {
        when (type) {
            // Type 0 edits the speaker's name and every other type edits the segment text, while
            // the SegmentEditCallback type is the reverse: 1 for the name and 0 for the text.
            0 -> {
                SpeakerNoteDialog(activity, segment.speakerName, SegmentEditCallback(activity, segment, type = 1)).show()
            }
            else -> {
                EditContentDialog(activity, segment.text, SegmentEditCallback(activity, segment, type = 0)).show()
            }
        }
    }

    fun onRecordingStateChanged(recording: Boolean) {
        when (type) {
            2 -> {
                // isTimerRunning makes the timer start once and stop once, since posting it again
                // while it runs would queue a second copy of timerRunnable.
                if (recording) {
                    activity.isRecording = true
                    activity.updateRecordingUi()
                    if (!activity.isTimerRunning) {
                        activity.isTimerRunning = true
                        activity.handler.post(activity.timerRunnable)
                    }
                } else {
                    activity.isRecording = false
                    activity.updateRecordingUi()
                    if (activity.isTimerRunning) {
                        activity.isTimerRunning = false
                        activity.handler.removeCallbacks(activity.timerRunnable)
                    }
                }
            }
            else -> {
                if (recording) {
                    // A stop reason is shown only while the activity is still recording.
                    // NO_CONTENT maps to NO_CONTENT, CONNECTION_TIMEOUT or no session maps to
                    // CONNECTION_TIMEOUT, and other sessions show nothing.
                    if (activity.isRecording) {
                        when (activity.viewModel.recognitionSession) {
                            RecognitionSession.NO_CONTENT -> activity.showStopReason(StopReason.NO_CONTENT)
                            RecognitionSession.CONNECTION_TIMEOUT -> activity.showStopReason(StopReason.CONNECTION_TIMEOUT)
                            null -> activity.showStopReason(StopReason.CONNECTION_TIMEOUT)
                            else -> { }
                        }
                    }
                    // Both resets run on every true value, whether or not a reason was shown, so
                    // the next end starts from a cleared session. A false value does nothing.
                    activity.viewModel.recognitionEnded.value = false
                    activity.viewModel.recognitionSession = null
                }
            }
        }
    }

}
