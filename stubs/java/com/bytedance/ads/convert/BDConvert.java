// Stand-in for the ByteDance attribution SDK; calls are accepted and do nothing (not on Maven Central): only what the app calls.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static void init(Context context, BDConvertConfig config, Activity activity) {}
}
