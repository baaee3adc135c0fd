package app.tasks

import app.voice.TranscriptionRepository2
import kotlin.jvm.internal.Ref

/**
 * 调用 [TranscriptionRepository2.loadPendingNotes]，把结果写入 [target]。
 */
suspend fun assignPendingNotes(
    target: Ref.ObjectRef<Any?>,
    source: TranscriptionRepository2
) {
    // target is written only if loadPendingNotes returns without throwing.
    target.element = source.loadPendingNotes()
}
