/*
 * Starts AI summary loading for a note on the view model's scope without waiting for it, and falls
 * back to loadSummary if the start fails.
 */
package app.recording

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.launch

/**
 * 首次进入时加载 AI 总结
 */
private suspend fun RecordingDetailFragment.summaryLoadTask(noteId: String) {
        try {
            val viewModel = this.viewModel
            
            // 异步加载AI总结信息
            viewModel.viewModelScope.launch {
                LoadRecordingTask(viewModel, noteId).run()
            }
            
        } catch (e: Exception) {
            // Only exceptions thrown while launching reach this catch, and failures inside
            // LoadRecordingTask stay within the coroutine.
            Log.e("RecordingDetail", "首次进入加载AI总结失败: noteId=$noteId", e)
            // 出错时直接加载笔记数据
            viewModel.loadSummary(noteId)
        }
}
