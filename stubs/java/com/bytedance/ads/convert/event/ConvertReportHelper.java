// Stand-in for the ByteDance attribution SDK; calls are accepted and do nothing (not on Maven Central): only what the app calls.
package com.bytedance.ads.convert.event;

public final class ConvertReportHelper {
    public static void onEventRegister(String method, boolean success) {}

    public static void onEventPurchase(String type, String name, String id, int amount, String channel, String currency, boolean success, int count) {}
}
