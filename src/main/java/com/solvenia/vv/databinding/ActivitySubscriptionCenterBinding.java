/*
 * Satisfies the ViewBinding interface with no fields or inflate method, and getRoot returns null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 会员中心占位视图绑定。
 */
public final class ActivitySubscriptionCenterBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
