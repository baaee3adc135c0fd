/*
 * Reports a transcription cancellation to onError as a single message built from the event's
 * errorDetails, with a prefix chosen by the voiceModule flag.
 */
package com.solvenia.vv.service

import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriptionCanceledEventArgs

/**
 * 将转写取消事件的错误详情回调给 onError。
 */
class TranscriptionErrorJob(
    private val voiceModule: Boolean,
    private val onError: (String) -> Unit,
    private val args: ConversationTranscriptionCanceledEventArgs,
) {
    fun run() {
        // Only the prefix changes; the error details are appended the same way in both branches.
        if (voiceModule) {
            onError("语音识别模块错误: ${args.errorDetails}")
        } else {
            onError("识别错误: ${args.errorDetails}")
        }
    }
}
