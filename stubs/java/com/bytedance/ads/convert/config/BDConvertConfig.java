// Stand-in for the ByteDance attribution SDK; calls are accepted and do nothing (not on Maven Central): only what the app calls.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    public boolean enableLog;

    public BDConvertConfig setEnableLog(boolean enable) {
        enableLog = enable;
        return this;
    }
}
