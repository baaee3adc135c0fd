package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/** Binds dialog_permission_request. Every listed child is required; inflate fails fast with a named id if one is absent. */
public final class DialogPermissionRequestBinding implements ViewBinding {

  public final LinearLayout root;
  public final TextView tvTitle;
  public final TextView tvContent;
  public final TextView tvAgreement;
  public final TextView btnCancel;
  public final TextView btnConfirm;

  private DialogPermissionRequestBinding(@NonNull View root) {
    this.root = (LinearLayout) root;
    tvTitle = find(root, R.id.tv_title);
    tvContent = find(root, R.id.tv_content);
    tvAgreement = find(root, R.id.tv_agreement);
    btnCancel = find(root, R.id.btn_cancel);
    btnConfirm = find(root, R.id.btn_confirm);
  }

  @NonNull
  public static DialogPermissionRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return new DialogPermissionRequestBinding(inflater.inflate(R.layout.dialog_permission_request, null, false));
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
