package com.solvenia.vv.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * 下载选项对话框。
 */
public final class DialogDownloadOptionsBinding implements ViewBinding {

  /**
   * Holds no views; getRoot returns null, so callers must check it.
   */
  @Override
  public View getRoot() {
    // No view is bound to this binding.
    return null;
  }
}
