/*
 * Inflates the section-detail card and binds its CardView root, a section container, the title and
 * time text views, and the layout that holds the section's points. The root is added to parent
 * before any child lookup runs, and each lookup's result goes straight into the constructor.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/**
 * Binds one section card: its title, its time and the list its points are added to. Nothing here
 * checks the views for null.
 */
public final class ItemSectionDetailBinding implements ViewBinding {
    public final CardView rootView;
    public final LinearLayout sectionContainer;
    public final TextView tvSectionTitle;
    public final TextView tvSectionTime;
    public final LinearLayout llSectionPoints;

    /**
     * tvTitle is stored as tvSectionTitle and tvType as tvSectionTime, so callers pass the title
     * view before the time view.
     */
    public ItemSectionDetailBinding(CardView rootView, LinearLayout sectionContainer,
            TextView tvTitle, TextView tvType, LinearLayout llSectionPoints) {
        this.rootView = rootView;
        this.sectionContainer = sectionContainer;
        this.tvSectionTitle = tvTitle;
        this.tvSectionTime = tvType;
        this.llSectionPoints = llSectionPoints;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemSectionDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached and then added by hand when attachToParent is true, which requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.item_section_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Because the root was already added, a layout whose root is not a CardView throws
        // ClassCastException here with the view left attached to parent.
        return new ItemSectionDetailBinding((CardView) root, ViewBindings.findChildViewById(root, R.id.section_container),
                ViewBindings.findChildViewById(root, R.id.tv_section_title),
                ViewBindings.findChildViewById(root, R.id.tv_section_time),
                ViewBindings.findChildViewById(root, R.id.ll_section_points));
    }
}
