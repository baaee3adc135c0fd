/*
 * Receives the ad load result for one container and activity. On success it wires the first ad's
 * interaction and dislike listeners to that container, swaps in the ad view and starts rendering;
 * a load error or an empty result hides the container.
 */
package com.solvenia.vv.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/** 原生模板广告加载监听：加载成功后放入容器展示，失败收起容器。 */
public final class NativeExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {

    public final ViewGroup container;
    public final Activity activity;

    public NativeExpressAdLoadListener(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    @Override public void onError(int code, String msg) {
        container.setVisibility(View.GONE);
    }

    @Override public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list is handled like a load error: the container is hidden and nothing
        // renders.
        if (ads == null || ads.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        // Only the first ad is used.
        TTNativeExpressAd ad = ads.get(0);

        ad.setExpressInteractionListener(new ExpressAdContainerListener(container));

        DislikeCallbackHandler dislikeCb = new DislikeCallbackHandler(container);
        ad.setDislikeCallback(activity, dislikeCb);

        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        View adView = ad.getExpressAdView();
        if (adView != null) {
            ViewParent parent = adView.getParent();
            // A view can have only one parent, so it is first detached from any earlier one;
            // otherwise addView would throw IllegalStateException.
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(adView);
            container.addView(adView);
            // Rendering starts only once the view is in the container; if adView is null, the
            // container stays visible but empty.
            ad.render();
        }
    }
}
