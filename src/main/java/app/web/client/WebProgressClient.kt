/*
 * Mirrors WebView page-load progress onto the activity's progress bar: any value other than 100
 * shows the bar and sets its progress, and exactly 100 hides it.
 */
package app.web.client

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.solvenia.vv.ui.web.WebViewActivity

class WebProgressClient(val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        when (newProgress) {
            100 -> activity.binding.progressBar.visibility = View.GONE
            else -> {
                activity.binding.progressBar.visibility = View.VISIBLE
                activity.binding.progressBar.progress = newProgress
            }
        }
    }
}
