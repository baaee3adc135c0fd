package com.solvenia.vv.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds only the root layout; getRoot returns the ConstraintLayout given to the constructor.
 */
public final class DialogAbnormalRecoveryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public DialogAbnormalRecoveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
