// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public final class TTAdConfig {
    public String appId, appName;
    public boolean debug, useMediation;
    public TTCustomController customController;
    public MediationConfig mediationConfig;

    public static final class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appName(String v) { c.appName = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public Builder useMediation(boolean v) { c.useMediation = v; return this; }
        public Builder customController(TTCustomController v) { c.customController = v; return this; }
        public Builder setMediationConfig(MediationConfig v) { c.mediationConfig = v; return this; }
        public TTAdConfig build() { return c; }
    }
}
