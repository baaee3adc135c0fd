/*
 * Reports the ad SDK start result to AdManager: success sets its started flag and then flushes its
 * pending callbacks with true, while failure logs the code and message and flushes with false.
 */
package com.solvenia.vv.service;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * GroMore SDK 启动回调：成功时标记 SDK 已初始化，成功或失败都把结果交给 {@link AdManager}。
 */
public final class SdkInitCallback implements TTAdSdk.Callback {
    @Override public void success() {
        boolean initStarted = AdManager.INSTANCE.isInitialized();
        // The started flag is set before the flush, so it is already true while the callbacks are
        // flushed.
        AdManager.INSTANCE.setStarted(true);
        TTAdSdk.isSdkReady();
        AdManager.INSTANCE.flushCallbacks(true);
    }

    @Override public void fail(int code, String msg) {
        Log.e("GroMoreAdManager", "GroMore SDK start 失败: code=" + code + ", msg=" + msg);
        AdManager.INSTANCE.flushCallbacks(false);
    }
}
