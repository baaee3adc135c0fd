package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/** Binds dialog_permission_guide. Every listed child is required; inflate fails fast with a named id if one is absent. */
public final class DialogPermissionGuideBinding implements ViewBinding {

  public final LinearLayout root;
  public final TextView tvTitle;
  public final TextView tvContent;
  public final TextView btnCancel;
  public final TextView btnSettings;

  private DialogPermissionGuideBinding(@NonNull View root) {
    this.root = (LinearLayout) root;
    tvTitle = find(root, R.id.tv_title);
    tvContent = find(root, R.id.tv_content);
    btnCancel = find(root, R.id.btn_cancel);
    btnSettings = find(root, R.id.btn_settings);
  }

  @NonNull
  public static DialogPermissionGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return new DialogPermissionGuideBinding(inflater.inflate(R.layout.dialog_permission_guide, null, false));
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  @NonNull
  private static <T extends View> T find(@NonNull View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }
}
