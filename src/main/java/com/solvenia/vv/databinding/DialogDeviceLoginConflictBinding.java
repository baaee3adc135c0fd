/*
 * Implements the ViewBinding contract with no fields, and getRoot returns null every time.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 设备登录冲突弹窗的 ViewBinding 类。
 */
public final class DialogDeviceLoginConflictBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
