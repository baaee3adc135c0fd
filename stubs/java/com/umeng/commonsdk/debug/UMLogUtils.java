// Stand-in for the Umeng common SDK's log helper (not on Maven Central): only what the app calls.
package com.umeng.commonsdk.debug;

public final class UMLogUtils {
    public static String makeUrl(String url) {
        return url;
    }
}
