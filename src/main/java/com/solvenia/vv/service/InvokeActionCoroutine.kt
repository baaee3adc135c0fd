/*
 * Runs the optional action if given; a null action does nothing.
 */
package com.solvenia.vv.service

internal suspend fun invokeAction(action: (() -> Unit)?) {
    action?.invoke()
}
