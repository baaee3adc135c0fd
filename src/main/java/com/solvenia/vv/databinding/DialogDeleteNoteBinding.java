/*
 * Binds no views and has no inflate factory, so getRoot returns null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 删除笔记弹窗的 ViewBinding 类。
 */
public final class DialogDeleteNoteBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
