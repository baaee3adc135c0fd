package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 验证码登录弹框 ViewBinding 占位类。
 */
public final class DialogCodeLoginBinding implements ViewBinding {
    /**
     * Always returns null; this class holds and inflates no layout.
     */
    @Override
    public View getRoot() {
        return null;
    }
}
