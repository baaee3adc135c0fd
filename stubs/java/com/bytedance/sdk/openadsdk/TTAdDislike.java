// Stand-in for the GroMore/Pangle ad SDK; ads are not served, loads report no fill (not on Maven Central): only what the app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
