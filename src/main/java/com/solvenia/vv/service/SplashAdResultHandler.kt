/*
 * Lets the SDK-ready result race the caller's timeout through a shared handled flag, so only
 * whichever comes first acts.
 */
package com.solvenia.vv.service

import android.app.Activity
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

// Handles the SDK-ready result once: cancels the timeout, then loads the splash ad or skips it.
class SplashAdResultHandler(
    private val handled: Ref.BooleanRef,
    private val timeoutRunnable: Runnable,
    private val activity: Activity,
    private val container: ViewGroup,
    private val onShown: () -> Unit,
    private val onFailure: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val sdkReady = p1
        if (handled.element) {
            return
        }
        handled.element = true
        AdManager.mainHandler.removeCallbacks(timeoutRunnable)
        if (sdkReady) {
            // An activity that is finishing cannot show the ad, so this goes to onFailure.
            if (!activity.isFinishing) {
                // loadSplashAd sets up its own handled flag and 12-second timeout, separate from
                // these.
                AdManager.loadSplashAd(activity, container, onShown, onFailure)
            } else {
                onFailure()
            }
        } else {
            onFailure()
        }
    }
}
