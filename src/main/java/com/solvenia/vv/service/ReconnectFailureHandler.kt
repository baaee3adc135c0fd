/*
 * Logs a reconnect failure, then fires the owner's completion callback if one is set.
 */
package com.solvenia.vv.service

import android.util.Log

/**
 * 声纹识别重连失败时的回调：记录错误并通知调用方暂停识别。
 */
class ReconnectFailureHandler(
    val owner: VoiceprintService,
    val mode: Int
) : () -> Unit {

    override fun invoke() {
        handle()
    }

    fun handle() {
        Log.e("VoiceprintRecognitionService", "重连失败，暂停识别")
        owner.onCompleteCallback?.invoke()
    }
}
