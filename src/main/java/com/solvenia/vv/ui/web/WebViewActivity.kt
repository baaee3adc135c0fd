/*
 * Shows one web page inside the app. The caller passes url and title as Intent extras, onCreate
 * builds the toolbar and configures the WebView, and the back key steps through the WebView
 * history before leaving the activity.
 */
package com.solvenia.vv.ui.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.databinding.ActivityWebViewBinding
import webclient.QuickWebViewClient
import app.web.client.WebProgressClient

class WebViewActivity : AppCompatActivity() {

    lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化 binding
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings, so an absent url leaves the WebView blank instead
        // of failing.
        val url = intent.getStringExtra("url") ?: ""
        val title = intent.getStringExtra("title") ?: ""

        // 设置标题和返回按钮
        binding.toolbar.title = title
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Together these two settings fit wide pages to the screen width on first load.
            loadWithOverviewMode = true
            useWideViewPort = true
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            setBuiltInZoomControls(false)
            setDisplayZoomControls(false)
            setSupportZoom(true)
        }

        binding.webView.webViewClient = QuickWebViewClient()

        binding.webView.webChromeClient = WebProgressClient(this)

        // 如果有URL就加载
        if (url.isNotBlank()) {
            binding.webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        // Back goes through page history first. The activity closes only when no earlier page is
        // left.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
