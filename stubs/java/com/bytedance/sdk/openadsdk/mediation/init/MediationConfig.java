// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

public final class MediationConfig {
    public JSONObject customLocalConfig;

    public static final class Builder {
        private final MediationConfig c = new MediationConfig();

        public Builder setCustomLocalConfig(JSONObject v) { c.customLocalConfig = v; return this; }
        public MediationConfig build() { return c; }
    }
}
