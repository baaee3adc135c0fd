/*
 * Dislike callback tied to one container; NativeExpressAdLoadListener creates one for each ad it
 * shows. The selection's position, value and enforce flag are ignored, and cancel and show leave
 * the container unchanged.
 */
package com.solvenia.vv.service;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public final class DislikeCallbackHandler implements TTAdDislike.DislikeInteractionCallback {

    public final ViewGroup container;

    public DislikeCallbackHandler(ViewGroup container) {
        this.container = container;
    }

    @Override public void onSelected(int position, String val, boolean enforce) {
        // 用户选择不感兴趣后清空并收起容器。
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    @Override public void onCancel() {}
    @Override public void onShow() {}
}
