package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Holds no views; getRoot returns null, so callers must check it.
 */
public final class DialogSyncPromptBinding implements ViewBinding {

  @Override
  public View getRoot() {
    // No view is bound to this binding.
    return null;
  }
}
