/*
 * Implements ViewBinding with no views held, and getRoot returns null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityAudioFilePickBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
