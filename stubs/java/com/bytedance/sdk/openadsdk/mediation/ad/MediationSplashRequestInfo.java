// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

/** The ad network, slot and app ids (and an app key) asked for when the mediation has no config. */
public class MediationSplashRequestInfo {
    public final String network, slotId, appId, appKey;

    public MediationSplashRequestInfo(String network, String slotId, String appId, String appKey) {
        this.network = network;
        this.slotId = slotId;
        this.appId = appId;
        this.appKey = appKey;
    }
}
