/*
 * Wraps an inflated layout whose only bound view is its LinearLayout root, which getRoot returns.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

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

  @NonNull
  public static DialogInitProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params, and a top element that is not a
    // LinearLayout makes this cast throw ClassCastException.
    return new DialogInitProgressBinding((LinearLayout) inflater.inflate(R.layout.dialog_init_progress, null, false));
  }
}
