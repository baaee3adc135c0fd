/*
 * Launches a coroutine in viewModelScope that loads the pending notes, without blocking the
 * caller.
 */
package app.auth.coroutine

import androidx.lifecycle.viewModelScope
import app.voice.TranscriptionRepository2
import kotlinx.coroutines.launch

/**
 * 初始化仓库
 */
fun TranscriptionRepository2.InitRepository() {
            viewModelScope.launch {
        // 加载未完成的任务
        loadPendingNotes()
    }
}
