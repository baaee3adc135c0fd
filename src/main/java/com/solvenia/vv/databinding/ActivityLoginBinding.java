package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/**
 * Binding for the login layout; rootLayout is the loading overlay (layout_loading).
 */
public final class ActivityLoginBinding implements ViewBinding {

 public ActivityLoginBinding(View _root,
     ConstraintLayout rootLayout) {
  this.root = _root;
  this.rootLayout = rootLayout;
 }

  private final View root;

  public final ConstraintLayout rootLayout;

  @Override
  public View getRoot() {
    return root;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_login, null, false);
    return new ActivityLoginBinding(root, ViewBindings.findChildViewById(root, R.id.layout_loading));
  }
 }
