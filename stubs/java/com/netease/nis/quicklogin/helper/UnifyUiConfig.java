// Stand-in for NetEase Yidun one-tap login (see QuickLogin): the login page's look, which the stand-in shows no page for.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.view.View;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;

public class UnifyUiConfig {
    /** The app's own views for the login page, in the order added (what a user taps there). */
    public final java.util.List<View> customViews = new java.util.ArrayList<>();

    public static class Builder {
        private final UnifyUiConfig config = new UnifyUiConfig();
        public Builder setStatusBarColor(int v) { return this; }
        public Builder setStatusBarDarkColor(boolean v) { return this; }
        public Builder setLogoIconDrawable(android.graphics.drawable.Drawable v) { return this; }
        public Builder setLogoWidth(int v) { return this; }
        public Builder setLogoHeight(int v) { return this; }
        public Builder setLogoTopYOffset(int v) { return this; }
        public Builder setMaskNumberColor(int v) { return this; }
        public Builder setMaskNumberSize(int v) { return this; }
        public Builder setMaskNumberTopYOffset(int v) { return this; }
        public Builder setSloganSize(int v) { return this; }
        public Builder setSloganColor(int v) { return this; }
        public Builder setSloganTopYOffset(int v) { return this; }
        public Builder setLoginBtnText(String v) { return this; }
        public Builder setLoginBtnTextColor(int v) { return this; }
        public Builder setLoginBtnTextSize(int v) { return this; }
        public Builder setLoginBtnWidth(int v) { return this; }
        public Builder setLoginBtnHeight(int v) { return this; }
        public Builder setLoginBtnBottomYOffset(int v) { return this; }
        public Builder setPrivacyTextStart(String v) { return this; }
        public Builder setProtocolText(String v) { return this; }
        public Builder setProtocol2Text(String v) { return this; }
        public Builder setPrivacyTextEnd(String v) { return this; }
        public Builder setPrivacyTextColor(int v) { return this; }
        public Builder setPrivacySize(int v) { return this; }
        public Builder setPrivacyBottomYOffset(int v) { return this; }
        public Builder setPrivacyMarginLeft(int v) { return this; }
        public Builder setPrivacyMarginRight(int v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setHidePrivacyCheckBox(boolean v) { return this; }
        public Builder setClickEventListener(ClickEventListener v) { return this; }
        public Builder setLoginListener(LoginListener v) { return this; }
        public Builder addCustomView(View view, String id, int type, Object listener) { config.customViews.add(view); return this; }
        public UnifyUiConfig build(Context context) { return config; }
    }
}
