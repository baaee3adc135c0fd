/*
 * Implements ViewBinding with no fields or factory, and getRoot returns null whenever it is
 * called.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 添加选项弹框布局的 ViewBinding 类。
 */
public final class DialogAddOptionsBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
