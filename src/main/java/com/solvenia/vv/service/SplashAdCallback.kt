/*
 * Listens to splash ad loading. Load or render failure calls onFailed. A successful render
 * attaches a close listener, moves the ad view into the container, shows it and calls onShown.
 */
package com.solvenia.vv.service

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * 开屏广告加载监听器
 * 渲染成功后直接展示广告，失败时回调 onFailed
 */
class SplashAdCallback(
    private val activity: Activity,
    private val container: ViewGroup,
    private val onShown: (() -> Unit)?,
    private val onFailed: () -> Unit
) : TTAdNative.CSJSplashAdListener {

    /**
     * Nothing happens on load; display waits for the render callback.
     */
    override fun onSplashLoadSuccess(ad: CSJSplashAd) {}

    override fun onSplashLoadFail(error: CSJAdError) {
        onFailed.invoke()
    }

    override fun onSplashRenderSuccess(ad: CSJSplashAd) {
        // 监听广告关闭
        ad.setSplashAdListener(SplashAdCloseListener(onFailed))

        // The close listener is already attached when this path reports failure instead of showing
        // the ad.
        if (activity.isFinishing) {
            onFailed.invoke()
            return
        }

        val splashView = ad.splashView
        if (splashView == null) {
            onFailed.invoke()
            return
        }

        // 清除之前的父子关系
        val currentParent = splashView.parent as? ViewGroup
        // A view can have only one parent, and addView throws if it still has one, so it is
        // detached first.
        currentParent?.removeView(splashView)

        container.removeAllViews()
        container.addView(splashView)
        container.visibility = View.VISIBLE
        onShown?.invoke()
    }

    override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
        onFailed.invoke()
    }
}
