package app.voice.listener

import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter

/**
 * Lets the adapter's onLoadMore be called as a plain function; invoking it does nothing while
 * onLoadMore is null.
 */
class AdapterCallbackLambda(val adapter: TranscriptionAdapter) : () -> Unit {
    override fun invoke() {
        adapter.onLoadMore?.let { it() }
    }
}
