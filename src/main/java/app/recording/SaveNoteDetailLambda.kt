package app.recording

import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 在 IO 线程处理服务器返回的记录
suspend fun saveNoteToCache(activity: RecordingDetailHostActivity, serverNote: NoteDetailDTO) =
    withContext(Dispatchers.IO) {
        // Runs on IO so caching stays off the caller's thread.
        NoteCacheSaver(activity, serverNote).save()
    }
