/*
 * Implements ViewBinding with no view fields; getRoot always returns null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ItemTranscriptionMessageBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
