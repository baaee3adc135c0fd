/*
 * Resumes RecordingDetailHostActivity.pollDownloadTaskStatus after it suspends. It records the
 * result, calls that function again with itself as the continuation, and passes any direct value
 * or exception on to the caller's continuation.
 */
package app.recording

import app.voice.ExportType
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * @Type RecordingDetailActivityContinuation
 * @Desc RecordingDetailHostActivity.pollDownloadTaskStatus 挂起调用的续体。
 */
class RecordingDetailActivityContinuation(
    private val activity: RecordingDetailHostActivity,
    private val completion: Continuation<Any?>
) : Continuation<Any?> {
    /**
     * Runs in the same coroutine context as the continuation that waits for the final result.
     */
    override val context: CoroutineContext get() = completion.context
    var hostActivity: RecordingDetailHostActivity? = null
    var pendingId: String? = null
    var manager: ExportType? = null
    var lastResult: Any? = null
    var stateFlags: Int = 0

    override fun resumeWith(result: Result<Any?>) {
        lastResult = result
        // Sets the top bit and keeps the other flag bits as they were.
        stateFlags = stateFlags or Int.MIN_VALUE
        // 以本续体重新进入挂起函数；未再次挂起时把结果交给调用方
        val outcome = try {
            @Suppress("UNCHECKED_CAST")
            (activity::pollDownloadTaskStatus as (String?, ExportType?, Continuation<Any?>) -> Any?)(null, null, this)
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means the function will resume this continuation again later, so
        // completion is left untouched for now.
        if (outcome !== COROUTINE_SUSPENDED) {
            completion.resumeWith(Result.success(outcome))
        }
    }
}
