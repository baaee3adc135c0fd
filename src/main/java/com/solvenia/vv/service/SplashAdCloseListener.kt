/*
 * Runs a caller-supplied action when a splash ad closes. The ad's mediation manager is destroyed
 * first, then the callback runs. Show and click events are ignored.
 */
package com.solvenia.vv.service

import com.bytedance.sdk.openadsdk.CSJSplashAd

/**
 * 开屏广告关闭监听回调
 *
 * @property closeCallback 广告关闭后的回调
 */
class SplashAdCloseListener(
    private val closeCallback: () -> Unit
) : CSJSplashAd.SplashAdListener {

    /**
     * When mediationManager is null, destroy is skipped but the callback still runs.
     */
    override fun onSplashAdClose(csjSplashAd: CSJSplashAd, type: Int) {
        // 释放广告源资源
        csjSplashAd.mediationManager?.destroy()
        // 广告关闭后执行回调
        closeCallback()
    }

    override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
    }

    override fun onSplashAdClick(csjSplashAd: CSJSplashAd) {
    }
}
