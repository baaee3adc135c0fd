package app.recording

import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

/** 调用后端接口开始转写。 */
internal suspend fun RecordingFileProgressActivity.start(fileId: String) =
    apiService.startTranscription(fileId)
