package com.solvenia.vv.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * Has no bind or inflate method, so callers must find and pass the views themselves. Nothing here
 * checks them for null.
 */
public final class ItemSectionDetailBinding implements ViewBinding {
    public final CardView rootView;
    public final LinearLayout sectionContainer;

    // The two text views are accepted but not kept.
    public ItemSectionDetailBinding(CardView rootView, LinearLayout sectionContainer,
            TextView tvTitle, TextView tvType) {
        this.rootView = rootView;
        this.sectionContainer = sectionContainer;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
