/*
 * Wraps an already-built ConstraintLayout as a ViewBinding. There is no inflate method, so callers
 * construct it with the root themselves.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityVoiceRecordDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public ActivityVoiceRecordDetailBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
