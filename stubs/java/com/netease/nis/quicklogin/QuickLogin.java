// Stand-in for NetEase Yidun one-tap login (QuickLogin; not on Maven Central): only what the app calls.
// The phone's own number is simNumber; the token handed back is "yidun-" + that number, which the
// stand-in server (stubserver.StubServer, POST v2/auth/yidun-login) accepts. Listeners are called on the main thread.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    public static String simNumber = "13800000000";
    private static QuickLogin instance;

    public static QuickLogin getInstance() {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    public void init(Context context, String businessId) {}

    public UnifyUiConfig uiConfig;

    public void setUnifyUiConfig(UnifyUiConfig config) { uiConfig = config; }

    public void setPrefetchNumberTimeout(int seconds) {}

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String n = simNumber;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (n == null) listener.onGetMobileNumberError("", "no sim");
            else listener.onGetMobileNumberSuccess("yd", n.substring(0, 3) + "****" + n.substring(n.length() - 4));
        });
    }

    public void onePass(QuickLoginTokenListener listener) {
        String n = simNumber;
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenSuccess("yidun-" + n, "stub"));
    }

    public void quitActivity() {}

    public void setPrivacyState(boolean agreed) {}
}
