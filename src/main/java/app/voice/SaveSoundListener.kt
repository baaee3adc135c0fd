/*
 * Resumes a coroutine waiting on an FmodSound save: onFinish succeeds with the output File only if
 * savePath exists on disk, while a missing file or onError resumes with a RuntimeException.
 */
package app.voice

import android.util.Log
import com.demon.fmodsound.FmodSound
import java.io.File
import kotlinx.coroutines.CancellableContinuation

class SaveSoundListener(private val continuation: CancellableContinuation<File>) : FmodSound.ISaveSoundListener {
    override fun onFinish(path: String, savePath: String, totalTime: Int) {
        if (File(savePath).exists()) {
            continuation.resumeWith(Result.success(File(savePath)))
        } else {
            continuation.resumeWith(Result.failure(RuntimeException("FmodSound处理失败：输出文件不存在")))
        }
    }

    override fun onError(error: String) {
        Log.e("FmodEntertainmentVoice", "FmodSound处理失败: $error")
        continuation.resumeWith(Result.failure(RuntimeException("FmodSound处理失败: $error")))
    }
}
