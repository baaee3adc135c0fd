package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * Binding for the one-tap login layout, which has no views of its own.
 */
public final class ActivityOauthBinding implements ViewBinding {

 public ActivityOauthBinding(View _root) {
   this.root = _root;
 }
  private final View root;

  @Override
  public View getRoot() {
    return root;
  }

  public static ActivityOauthBinding inflate(LayoutInflater inflater) {
    return new ActivityOauthBinding(inflater.inflate(R.layout.activity_oauth, null, false));
  }
 }
