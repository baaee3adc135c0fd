package com.solvenia.vv.service

/**
 * 调用 host 的 onDisposed 回调（若已设置）
 */
class RunCallbackJob(private val host: QuickNoteManager) {
    fun run() {
        // Does nothing when showPopupSoftInputMode is null, and no exception is raised.
        host.showPopupSoftInputMode?.invoke()
    }
}
