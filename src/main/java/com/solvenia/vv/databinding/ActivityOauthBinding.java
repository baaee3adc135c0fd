/*
 * Abstract data-binding base for the OAuth layout with no bound views. inflate returns an
 * ActivityOauthBindingImpl built with a null binding component.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.solvenia.vv.R;

public abstract class ActivityOauthBinding extends ViewDataBinding {

 public ActivityOauthBinding(Object _bindingComponent, View _root) {
   super(_bindingComponent, _root, 0);
 }
  public static final int bindingFlags = 0;

  public static ActivityOauthBinding inflate(LayoutInflater inflater) {
    return new ActivityOauthBindingImpl(inflater.inflate(R.layout.activity_oauth, null, false), null);
  }

 }
