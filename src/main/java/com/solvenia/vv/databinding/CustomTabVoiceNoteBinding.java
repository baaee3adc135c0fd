/*
 * Carries no view references or inflate method, and getRoot hands back null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 语音笔记 Tab 内容布局的 ViewBinding 类。
 */
public final class CustomTabVoiceNoteBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
