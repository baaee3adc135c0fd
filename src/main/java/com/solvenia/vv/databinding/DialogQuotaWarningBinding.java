/*
 * Inflates the quota warning dialog and resolves each required child view by ID, stopping with a
 * NullPointerException that names the first ID not found. Callers reach the title, content, icon
 * and four btn views through final fields set once by the constructor, and getRoot returns the
 * ConstraintLayout above them.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class DialogQuotaWarningBinding implements ViewBinding {

  public final ConstraintLayout root;
  public final TextView btnAddQuota;
  public final ImageView btnClose;
  public final TextView btnContinue;
  public final TextView btnDontShowAgain;
  public final ImageView ivIcon;
  public final TextView tvContent;
  public final TextView tvTitle;

  public DialogQuotaWarningBinding(
      @NonNull ConstraintLayout root,
      @NonNull TextView btnAddQuota,
      @NonNull ImageView btnClose,
      @NonNull TextView btnContinue,
      @NonNull TextView btnDontShowAgain,
      @NonNull ImageView ivIcon,
      @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.btnAddQuota = btnAddQuota;
    this.btnClose = btnClose;
    this.btnContinue = btnContinue;
    this.btnDontShowAgain = btnDontShowAgain;
    this.ivIcon = ivIcon;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static DialogQuotaWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the tree is not attached here, and its top element's layout params are
    // not resolved against any container.
    View root = inflater.inflate(R.layout.dialog_quota_warning, null, false);

    // Lookups run in this fixed order and stop at the first missing ID, so with both btn_close and
    // tv_title absent the message names only btn_close.
    TextView btnAddQuota = ViewBindings.findChildViewById(root, R.id.btn_add_quota);
    if (btnAddQuota == null) {
      throw missing(root, R.id.btn_add_quota);
    }

    ImageView btnClose = ViewBindings.findChildViewById(root, R.id.btn_close);
    if (btnClose == null) {
      throw missing(root, R.id.btn_close);
    }

    TextView btnContinue = ViewBindings.findChildViewById(root, R.id.btn_continue);
    if (btnContinue == null) {
      throw missing(root, R.id.btn_continue);
    }

    TextView btnDontShowAgain = ViewBindings.findChildViewById(root, R.id.btn_dont_show_again);
    if (btnDontShowAgain == null) {
      throw missing(root, R.id.btn_dont_show_again);
    }

    // button_container must exist, yet no field keeps it, so callers cannot reach it through this
    // binding.
    if (ViewBindings.findChildViewById(root, R.id.button_container) == null) {
      throw missing(root, R.id.button_container);
    }

    ImageView ivIcon = ViewBindings.findChildViewById(root, R.id.iv_icon);
    if (ivIcon == null) {
      throw missing(root, R.id.iv_icon);
    }

    TextView tvContent = ViewBindings.findChildViewById(root, R.id.tv_content);
    if (tvContent == null) {
      throw missing(root, R.id.tv_content);
    }

    TextView tvTitle = ViewBindings.findChildViewById(root, R.id.tv_title);
    if (tvTitle == null) {
      throw missing(root, R.id.tv_title);
    }

    // The cast assumes the layout's top element is a ConstraintLayout and throws
    // ClassCastException otherwise.
    return new DialogQuotaWarningBinding(
        (ConstraintLayout) root,
        btnAddQuota,
        btnClose,
        btnContinue,
        btnDontShowAgain,
        ivIcon,
        tvContent,
        tvTitle);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  @NonNull
  private static NullPointerException missing(@NonNull View root, int id) {
    String missingId = root.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
