/*
 * Fetches one note by the activity's noteId, fills the title and content editors, then refreshes
 * the display; every failure ends in a log line and a short toast instead of a thrown exception.
 */
package app.tts

import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

// LoadNoteDetailCoroutine.kt — loadNoteDetail of TranscriptionResultEditActivity
suspend fun loadNoteDetail(activity: TranscriptionResultEditActivity) {
	try {
		val apiService = activity.apiService.value
		val response = apiService.getNoteById(activity.noteId!!)

		// A failed HTTP call, a missing body and a body whose isSuccess() is not true all take
		// this branch.
		if (!response.isSuccessful || response.body()?.isSuccess() != true) {
			val errorMsg = response.body()?.message ?: "获取转录结果失败"
			Log.e("TranscriptionResultEdit", "获取转录结果失败: $errorMsg")
			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
			return
		}

		val noteDetail = response.body()?.data
		if (noteDetail == null) {
			Log.e("TranscriptionResultEdit", "笔记详情为空")
			Toast.makeText(activity, "获取转录结果失败", Toast.LENGTH_SHORT).show()
			return
		}

		// Blank or null titles are skipped, so the title editor keeps whatever text it already
		// had.
		noteDetail.title?.takeIf { it.isNotBlank() }?.let {
			activity.binding.titleEditText.setText(it)
		}

		// 优先使用 content 字段（转录文本），否则从 transcriptionSegments 数组拼接
		val rawContent = noteDetail.content?.trim().orEmpty()
		val content = if (rawContent.isNotBlank()) {
			rawContent
		} else {
			noteDetail.transcriptionSegments
				.orEmpty()
				.joinToString("\n") { it.segmentText }
		}
		
		// 将单个换行替换为双换行
		val normalizedContent = if (content.isBlank()) {
			content
		} else {
			// Only lone newlines are doubled: "a\nb\n\nc" becomes "a\n\nb\n\nc", while existing
			// blank lines stay as they are.
			content.replace(Regex("(?<!\\n)\\n(?!\\n)"), "\n\n")
		}
		
		activity.binding.contentEditText.setText(normalizedContent)
		// Places the cursor at the end of the loaded text.
		activity.binding.contentEditText.setSelection(normalizedContent.length)

		// 加载完成后刷新显示
		TranscriptionResultEditActivity.refreshDisplay(activity)
	} catch (e: Exception) {
		Log.e("TranscriptionResultEdit", "加载转录结果异常", e)
		Toast.makeText(activity, "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
	}
}
