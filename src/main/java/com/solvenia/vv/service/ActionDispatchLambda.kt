package com.solvenia.vv.service

import android.widget.Toast
import app.recording.saveNoteTitle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 多用途回调，按 [mode] 分派：
 * - 0：生成编码后的 "key=value" 参数串
 * - 1、2、4、5：待办提醒时间设置后的处理
 * - 3：重命名文件夹
 * - 6：判断字符串是否等于两个候选值之一
 * - 其他：重命名笔记标题，空名称时提示
 */
class ActionDispatchLambda(
    val first: Any?,
    val second: Any?,
    val mode: Int
) : (Any?) -> Any? {

    fun invoke(newName: String) {
        when (mode) {
            3 -> {
                // 通过文件夹管理页的 ViewModel 重命名文件夹
                val viewModel = (first as FolderManagementActivity).viewModel
                val folder = second as Folder
                viewModel.viewModelScope.launch {
                    viewModel.updateFolder(folder, newName)
                }
            }
            else -> {
                // 重命名笔记标题
                if (newName.isNotBlank()) {
                    val activity = first as RecordingFileResultActivity
                    val noteId = second as String
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.saveNoteTitle(noteId, newName)
                    }
                } else {
                    val activity = first as RecordingFileResultActivity
                    Toast.makeText(activity, "笔记名称不能为空", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun invoke(value: Any?): Any? {
        return when (mode) {
            0 -> {
                // Left out of the build (README): ParamEncoder stands nowhere
                // val key = value as String
                // val encoder = first as ParamEncoder
                // val builder = StringBuilder().append(encoder.encode(key)).append('=')
                // val paramValue = (second as Map<*, *>)[key] as String?
                // builder.append(encoder.encode(paramValue ?: "")).toString()
            }
            1, 2, 4, 5 -> {
                onAlarmTimeSet()
                Unit
            }
            3 -> {
                invoke(value as String)
                Unit
            }
            6 -> {
                val candidate = value as String
                candidate == (first as String?) || candidate == (second as String?)
            }
            else -> {
                invoke(value as String)
                Unit
            }
        }
    }

    fun onAlarmTimeSet() {
        when (mode) {
            1 -> {
                // Left out of the build (README): MainActivity has no onTodoAlarmSet
                // val entity = first as TodoEntity
                // MainActivity.onTodoAlarmSet(entity, second as MainActivity)
            }
            2 -> {
                val activity = first as DocumentAnalysisReportActivity
                val todo = second as TodoEntity
                activity.todo = todo
                activity.onTodoAlarmSet(todo)
            }
            4 -> {
                // Left out of the build (README): KnowledgeBaseFragment has no onTodoAlarmSet
                // KnowledgeBaseFragment.onTodoAlarmSet(first as KnowledgeBaseFragment, second as TodoEntity)
            }
            else -> {
                // Left out of the build (README): RecordingDetailFragment has no onTodoAlarmSet
                // val entity = first as TodoEntity
                // val fragment = second as RecordingDetailFragment
                // fragment.onTodoAlarmSet(entity)
            }
        }
    }
}
