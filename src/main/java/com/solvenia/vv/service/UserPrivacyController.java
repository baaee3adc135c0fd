/*
 * Answers the ad SDK's privacy questions: location, phone state, Android ID and alist are refused,
 * the developer OAID is an empty string, and mediation receives a NoOaidPrivacyConfig.
 */
package com.solvenia.vv.service;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

/** GroMore SDK 能力开关均关闭。 */
public final class UserPrivacyController extends TTCustomController {

    public final Map privacyConfig;

    public UserPrivacyController(Map privacyConfig) {
        this.privacyConfig = privacyConfig;
    }

    @Override public boolean isCanUseLocation() { return false; }
    @Override public boolean isCanUsePhoneState() { return false; }
    @Override public boolean isCanUseAndroidId() { return false; }
    @Override public String getDevOaid() { return ""; }
    @Override public boolean alist() { return false; }
    @Override public IMediationPrivacyConfig getMediationPrivacyConfig() {
        // A new config object is created on every call.
        return new NoOaidPrivacyConfig();
    }

    /**
     * Returns the constructor's map reference itself, null if null was passed.
     */
    @Override public Map userPrivacyConfig() { return privacyConfig; }
}
