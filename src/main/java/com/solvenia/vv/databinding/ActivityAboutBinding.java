package com.solvenia.vv.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * 关于页 ViewBinding（AboutActivity checks and binds the views of activity_about itself).
 */
public final class ActivityAboutBinding implements ViewBinding {
    private final ConstraintLayout root;
    public final MaterialToolbar toolbar;
    public final TextView tvContactEmail;
    public final TextView tvVersion;

    public ActivityAboutBinding(ConstraintLayout root, MaterialToolbar toolbar, TextView tvContactEmail, TextView tvVersion) {
        this.root = root;
        this.toolbar = toolbar;
        this.tvContactEmail = tvContactEmail;
        this.tvVersion = tvVersion;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
