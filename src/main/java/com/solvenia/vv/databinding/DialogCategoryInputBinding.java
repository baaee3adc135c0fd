/*
 * Implements only getRoot from ViewBinding, which returns null; no views are looked up or stored.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 输入分类名称弹窗的 ViewBinding 类。
 */
public final class DialogCategoryInputBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
