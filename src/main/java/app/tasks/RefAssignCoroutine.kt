/*
 * Awaits loadPendingNotes and stores the result in the shared Ref, overwriting any previous value.
 */
package app.tasks

import app.voice.TranscriptionManager
import kotlin.jvm.internal.Ref

/**
 * 调用 [TranscriptionManager.loadPendingNotes]，把结果写入 [target]。
 */
suspend fun assignPendingNotes(
    target: Ref.ObjectRef<Any?>,
    source: TranscriptionManager
) {
    target.element = source.loadPendingNotes()
}
