// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import java.util.Map;

/** The app's privacy switches for the SDK; the stand-in reads none of them. */
public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseAndroidId() { return true; }
    public String getDevOaid() { return null; }
    public boolean alist() { return true; }
    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }
    public Map userPrivacyConfig() { return null; }
}
