// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** No splash ad is ever loaded, so nothing makes one. */
public interface CSJSplashAd {
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int type);
    }

    interface MediationManager {
        void destroy();
    }

    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    MediationManager getMediationManager();
}
