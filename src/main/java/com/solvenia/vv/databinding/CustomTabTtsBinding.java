/*
 * Holds no views and offers no inflate factory, and getRoot returns null to any caller.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * TTS Tab 内容布局的 ViewBinding 类。
 */
public final class CustomTabTtsBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
