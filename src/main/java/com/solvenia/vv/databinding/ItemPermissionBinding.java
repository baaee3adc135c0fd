/*
 * Wraps an already inflated permission card so callers reach its settings button and its three
 * text views through fields instead of repeated lookups. The only entry point is bind, which takes
 * a root view, finds each required child by id and hands all of them, with the root cast to
 * CardView, to the constructor. The caller inflates the layout itself; bind only finds views.
 */
package com.solvenia.vv.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

public final class ItemPermissionBinding implements ViewBinding {
    /**
     * The root given to bind, cast to CardView; getRoot returns this same object.
     */
    public final CardView rootView;
    public final MaterialButton btnGoToSettings;
    public final TextView tvPermissionDescription;
    public final TextView tvPermissionName;
    public final TextView tvPermissionStatus;

    /**
     * Stores the views as given without checks; bind is the path that guarantees none of them is
     * null.
     */
    public ItemPermissionBinding(CardView rootView, MaterialButton btnGoToSettings,
            TextView tvPermissionDescription, TextView tvPermissionName,
            TextView tvPermissionStatus) {
        this.rootView = rootView;
        this.btnGoToSettings = btnGoToSettings;
        this.tvPermissionDescription = tvPermissionDescription;
        this.tvPermissionName = tvPermissionName;
        this.tvPermissionStatus = tvPermissionStatus;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Precondition: rootView must be a CardView with all four ids below it. Children are checked
     * in declaration order (button, description, name, status), so the first absent one is the one
     * reported; a ViewGroup root that is not a CardView passes every lookup and fails at the final
     * cast with ClassCastException.
     */
    public static ItemPermissionBinding bind(View rootView) {
        // Each required child is looked up in turn; a missing one throws with its resource name.
        @SuppressWarnings("ResourceType")
        String missingId;
        int id;
        id = R.id.btn_go_to_settings;
        MaterialButton btnGoToSettings = ViewBindings.findChildViewById(rootView, id);
        if (btnGoToSettings == null) {
            // The integer id is turned into its resource name so the exception says which view is
            // absent.
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_permission_description;
        TextView tvPermissionDescription = ViewBindings.findChildViewById(rootView, id);
        if (tvPermissionDescription == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_permission_name;
        TextView tvPermissionName = ViewBindings.findChildViewById(rootView, id);
        if (tvPermissionName == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.tv_permission_status;
        TextView tvPermissionStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvPermissionStatus == null) {
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ItemPermissionBinding((CardView) rootView, btnGoToSettings, tvPermissionDescription,
                tvPermissionName, tvPermissionStatus);
    }
}
