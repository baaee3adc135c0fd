/*
 * Suspends the calling coroutine for 200 milliseconds without blocking its thread.
 */
package app.tts

import kotlinx.coroutines.delay

class DelayTask {
    suspend operator fun invoke() {
        delay(200)
    }
}
