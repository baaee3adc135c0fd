// Stand-in for the Umeng common SDK's run-time log (not on Maven Central): only what the app calls.
package com.umeng.commonsdk.debug;

import android.util.Log;

public final class UMRTLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
