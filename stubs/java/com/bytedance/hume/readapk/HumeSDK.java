// Stand-in for the ByteDance channel reader (HumeSDK); the build carries no channel, so it gives none (not on Maven Central): only what the app calls.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
