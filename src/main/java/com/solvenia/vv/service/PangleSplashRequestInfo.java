package com.solvenia.vv.service;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

/**
 * Splash request info for the Pangle network.
 */
public final class PangleSplashRequestInfo extends MediationSplashRequestInfo {
    /**
     * Takes no arguments, so every instance carries the same fixed four values.
     */
    public PangleSplashRequestInfo() {
        super("pangle", "YOUR_SLOT_ID", "YOUR_APP_ID", "");
    }
}
