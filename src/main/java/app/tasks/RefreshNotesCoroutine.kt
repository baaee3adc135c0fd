/*
 * Runs loadNotes(true), then returns the byte count Log.d reports writing.
 */
package app.tasks

import android.util.Log
import com.solvenia.vv.ui.MainActivity

/**
 * 调用 loadNotes(true) 刷新笔记列表，并返回日志调用的结果。
 */
suspend fun refreshNotes(activity: MainActivity): Int {
    activity.viewModel.loadNotes(true)
    return Log.d("MainActivity", "已刷新笔记列表")
}
