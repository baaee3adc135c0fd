// Stand-in for NetEase Yidun one-tap login (see QuickLogin).
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(String text, int type, int code);
}
