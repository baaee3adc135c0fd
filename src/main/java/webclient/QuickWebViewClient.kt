package webclient

import android.webkit.WebViewClient

/** 网页页的 WebViewClient：页内链接在同一个 WebView 中打开。 */
class QuickWebViewClient : WebViewClient()
