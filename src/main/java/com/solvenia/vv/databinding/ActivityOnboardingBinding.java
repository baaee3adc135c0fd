/*
 * Implements ViewBinding without view fields, and its getRoot returns null.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ActivityOnboardingBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
