/*
 * Inflates the dialog_abnormal_recovery layout and keeps its two buttons in fields so dialog code
 * can attach listeners to them.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

/**
 * Holds the root layout and the two buttons; getRoot returns the ConstraintLayout given to the constructor.
 */
public final class DialogAbnormalRecoveryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnConfirm;

  public DialogAbnormalRecoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvMessage, @NonNull TextView tvTitle, @NonNull MaterialButton btnCancel,
      @NonNull MaterialButton btnConfirm) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAbnormalRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated detached, with no parent, so whoever shows the dialog attaches getRoot.
    View root = inflater.inflate(R.layout.dialog_abnormal_recovery, null, false);
    // Lookups run in the constructor's parameter order: message, then title, then the two buttons.
    // The results go to the constructor as returned, and the root cast throws ClassCastException
    // for a root that is not a ConstraintLayout.
    return new DialogAbnormalRecoveryBinding((ConstraintLayout) root,
        ViewBindings.findChildViewById(root, R.id.tv_message), ViewBindings.findChildViewById(root, R.id.tv_title),
        ViewBindings.findChildViewById(root, R.id.btn_cancel), ViewBindings.findChildViewById(root, R.id.btn_confirm));
  }
}
