package com.solvenia.vv.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base with no variables and zero observed local fields.
 */
public abstract class ActivityOauthBinding extends ViewDataBinding {

 public ActivityOauthBinding(Object _bindingComponent, View _root) {
   super(_bindingComponent, _root, 0);
 }
  public static final int bindingFlags = 0;

 }
