// Stand-in for NetEase Yidun one-tap login (see QuickLogin).
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public interface LoginListener {
    boolean onDisagreePrivacy(TextView privacy, Button loginButton);
}
