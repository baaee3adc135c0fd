/*
 * Supplies a mediation privacy config whose isCanUseOaid always answers false;
 * UserPrivacyController returns a new one on every request.
 */
package com.solvenia.vv.service;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

/**
 * GroMore 隐私配置：禁止 SDK 获取 OAID。
 */
public final class NoOaidPrivacyConfig extends MediationPrivacyConfig {
    @Override
    public boolean isCanUseOaid() {
        return false;
    }
}
