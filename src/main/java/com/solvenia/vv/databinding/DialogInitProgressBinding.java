package com.solvenia.vv.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Wraps only a LinearLayout root; getRoot returns the same instance passed in.
 */
public final class DialogInitProgressBinding implements ViewBinding {

  public final LinearLayout root;

  public DialogInitProgressBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }
}
