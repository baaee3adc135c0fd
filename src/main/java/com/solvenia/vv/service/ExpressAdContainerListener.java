/*
 * Interaction listener that NativeExpressAdLoadListener attaches to each ad it shows, holding the
 * same container. Clicks, shows and render success change nothing, so after a successful render
 * the container stays visible with the ad view that the load listener put in it.
 */
package com.solvenia.vv.service;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/** 原生模板广告交互回调：渲染失败时清空并收起容器。 */
public final class ExpressAdContainerListener implements TTNativeExpressAd.ExpressAdInteractionListener {

    public final ViewGroup container;

    public ExpressAdContainerListener(ViewGroup container) {
        this.container = container;
    }

    @Override public void onAdClicked(View view, int type) {}
    @Override public void onAdShow(View view, int type) {}

    @Override public void onRenderSuccess(View view, float width, float height) {}

    @Override public void onRenderFail(View view, String msg, int code) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
