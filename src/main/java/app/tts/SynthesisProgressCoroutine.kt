/*
 * Queries the note's detail on the IO dispatcher, restores the text and voice settings from the
 * stored speech record when the screen lacks them, and branches on the upper-cased
 * textToSpeechStatus. COMPLETED finishes the screen, FAILED or TIMEOUT show an error, and
 * PROCESSING either polls the running job or, for an uninterrupted ENTERTAINMENT voice, cancels it
 * and asks for a new voice. PENDING, an interrupted ENTERTAINMENT job, and a null or unknown
 * status fall through to startSynthesis. startSynthesis sets the stage texts and cancel hint, then
 * runs COMMERCIAL synthesis in the calling coroutine or launches AwaitSynthesisCoroutine in the
 * given scope and stores its job. Each failure is logged and reported through showError, after
 * which the method returns.
 */
package app.tts

import android.util.Log
import android.view.View
import android.view.WindowManager
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class SynthesisProgressCoroutine(
    private val activity: TextToSpeechSynthesisProgressActivity
) {
    /**
     * The scope s is used only for launching the ENTERTAINMENT synthesis job; a fetch failure
     * returns before any screen field changes.
     */
    suspend fun run(s: CoroutineScope) {
        val response: Response<ApiResponse<NoteDetailDTO>> =
            try {
                withContext(Dispatchers.IO) {
                    FetchNoteTask(activity)()
                }
            } catch (e: Exception) {
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 查询笔记状态异常",
                    e,
                )
                activity.showError("查询状态失败: ${e.message}")
                return
            }

        try {
            // Both a failed HTTP response and a body that is null or not successful end here.
            if (!response.isSuccessful ||
                response.body()?.isSuccess() != true
            ) {
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 查询笔记状态失败",
                )
                activity.showError("查询状态失败")
                return
            }

            val detail: NoteDetailDTO? = response.body()?.data
            // Upper-casing makes "processing" match "PROCESSING"; a null detail or status yields
            // null, which no branch below matches, so it falls through to synthesis.
            val status =
                detail
                    ?.textToSpeechStatus
                    ?.uppercase()

            val stored = detail?.textToSpeechRecord
            // Reopened from the list, the page has no text extra: a voice spoken on the phone reads the note's
            if (activity.text.isNullOrBlank()) activity.text = detail?.content
            val storedVoiceType = stored?.voiceType
            val storedVoiceId = stored?.voiceId
            val storedVoiceName = stored?.voiceName

            if (stored != null) {
                // The screen's own voice wins; the record's three values are copied together only
                // when voiceType is blank, even if some of them are null.
                if (activity.voiceType.isNullOrBlank()) {
                    activity.voiceId = storedVoiceId
                    activity.voiceName = storedVoiceName
                    activity.voiceType = storedVoiceType

                    activity.voiceType
                    activity.voiceId
                    activity.voiceName
                } else {
                    activity.voiceType
                    storedVoiceType
                }
                // With no voice name, the label falls back to a generic synthesizing text; without
                // a stored record, the label is not touched.
                activity.binding.statusText.text =
                    activity.voiceName?.let { "音效：$it" } ?: "正在合成语音..."
            }

            // This check runs after the restore, so it fails only when neither the screen nor the
            // record supplies a voice type.
            if (activity.voiceType.isNullOrBlank()) {
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 无法获取音效类型，无法继续",
                )
                activity.showError("无法获取音效信息，请重新选择音效")
                return
            }

            when (status) {
                "COMPLETED" -> {
                    activity.onCompleted()
                    return
                }

                "PENDING" -> {
                    if (activity.voiceType.isNullOrBlank()) {
                        Log.e(
                            "TTS_SynthesisProgress",
                            "[进度页面] PENDING状态但无法获取音效类型",
                        )
                        activity.showError(
                            "无法获取音效信息，请重新选择音效",
                        )
                        return
                    }
                }

                "PROCESSING" -> {
                    // An ENTERTAINMENT job found still running, with no interruption flag set, is
                    // abandoned: local cleanup, a restart flag, the screen may sleep again, and a
                    // server cancel is launched on GlobalScope so it is not tied to this screen's
                    // scope.
                    if (activity.voiceType ==
                        "ENTERTAINMENT" &&
                        !activity.interrupted
                    ) {
                        activity.cleanupSynthesis()
                        activity.needsRestart = true
                        activity.window.clearFlags(
                            WindowManager.LayoutParams
                                .FLAG_KEEP_SCREEN_ON,
                        )
                        GlobalScope.launch(Dispatchers.IO) {
                            CancelSynthesisCoroutine(activity).run()
                        }
                        activity.showError(
                            "娱乐音效合成已中断，请重新选择音效",
                        )
                        return
                    }

                    // An interrupted ENTERTAINMENT job falls through to the startSynthesis call at
                    // the end of run.
                    if (activity.voiceType ==
                        "ENTERTAINMENT" &&
                        activity.interrupted
                    ) {
                        // 已中断：继续下面的开始合成流程
                    } else {
                        // For any other voice type, the job already running is followed by polling
                        // instead of starting a second synthesis.
                        activity.setStage(
                            SynthesisStage.CHECKING,
                        )
                        activity.setStatus(
                            SynthesisStage.SYNTHESIZING,
                            "正在合成语音",
                        )

                        // COMMERCIAL hides the cancel hint; every other type sees the warning that
                        // leaving cancels synthesis.
                        if (activity.voiceType ==
                            "COMMERCIAL"
                        ) {
                            activity
                                .binding
                                .cancelHint
                                .visibility = View.GONE
                        } else {
                            activity
                                .binding
                                .cancelHint
                                .text =
                                "请勿退出当前合成页面，退出即取消合成"
                            activity
                                .binding
                                .cancelHint
                                .visibility = View.VISIBLE
                        }

                        activity.pollStatus()
                        return
                    }
                }

                "FAILED",
                "TIMEOUT",
                -> {
                    // FAILED and TIMEOUT show the server's error text when present, otherwise a
                    // generic failure text.
                    Log.e(
                        "TTS_SynthesisProgress",
                        "[进度页面] 状态为$status，显示错误",
                    )
                    activity.showError(
                        detail?.textToSpeechError
                            ?: "合成失败",
                    )
                    return
                }
            }

            if (activity.voiceType.isNullOrBlank()) {
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 未知状态且无法获取音效类型",
                )
                activity.showError(
                    "无法获取音效信息，请重新选择音效",
                )
                return
            }
        } catch (e: Exception) {
            Log.e(
                "TTS_SynthesisProgress",
                "[进度页面] 查询笔记状态异常",
                e,
            )
            activity.showError("查询状态失败: ${e.message}")
            return
        }
        // Reached only when no branch above returned.
        startSynthesis(s)
    }

    /** Starts the synthesis of the screen's voice type (also the retry after a failure). */
    suspend fun startSynthesis(s: CoroutineScope) {
        // This guard repeats the one in run because startSynthesis can also be called directly, as
        // a retry.
        if (activity.voiceType.isNullOrBlank()) {
            Log.e(
                "TTS_SynthesisProgress",
                "[进度页面] 无法获取音效类型，无法继续合成",
            )
            activity.showError("无法获取音效信息，请重新选择音效")
            return
        }

        // The checking step is marked done and set as the stage before the synthesizing text is
        // shown.
        activity.setStatus(
            SynthesisStage.CHECKING,
            "校验完毕",
        )
        activity.setStage(SynthesisStage.CHECKING)

        activity.setStatus(
            SynthesisStage.SYNTHESIZING,
            "正在合成语音",
        )

        // Here only ENTERTAINMENT shows the cancel hint; COMMERCIAL and unknown types hide it.
        if (activity.voiceType == "ENTERTAINMENT") {
            activity.binding.cancelHint.text =
                "请勿退出当前合成页面，退出即取消合成"
            activity
                .binding
                .cancelHint
                .visibility = View.VISIBLE
        } else {
            activity
                .binding
                .cancelHint
                .visibility = View.GONE
        }

        when (activity.voiceType) {
            "COMMERCIAL" -> {
                // COMMERCIAL synthesis runs in the calling coroutine, so startSynthesis returns
                // only after it finishes or throws.
                try {
                    TextToSpeechSynthesisProgressActivity
                        .runCommercialSynthesis(activity)
                } catch (e: Exception) {
                    Log.e(
                        "TTS_SynthesisProgress",
                        "[进度页面] 开始合成失败",
                        e,
                    )
                    activity.showError(
                        "开始合成失败: ${e.message}",
                    )
                }
            }

            "ENTERTAINMENT" -> {
                // ENTERTAINMENT synthesis runs as a child of s, and its job is kept on the
                // activity so it can be referenced later; startSynthesis returns without waiting.
                activity.job =
                    s.launch {
                        AwaitSynthesisCoroutine(activity).run()
                    }
            }

            else -> {
                // Any other non-blank voice type is reported as an error and nothing is started.
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 未知音效类型: ${activity.voiceType}",
                )
                activity.showError("音效类型错误")
            }
        }
    }
}
