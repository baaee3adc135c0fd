/*
 * Abstract data-binding base for the login layout. inflate builds the concrete
 * ActivityLoginBindingImpl, which supplies the loading layout stored here.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.solvenia.vv.R;

public abstract class ActivityLoginBinding extends ViewDataBinding {

 public ActivityLoginBinding(Object _bindingComponent, View _root,
     ConstraintLayout rootLayout) {
   // The final 0 tells ViewDataBinding that no observable fields are tracked.
   super(_bindingComponent, _root, 0);
  this.rootLayout = rootLayout;
 }

  public final ConstraintLayout rootLayout;

  public static final int bindingFlags = 0;

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    // Passes a null DataBindingComponent.
    return new ActivityLoginBindingImpl(inflater.inflate(R.layout.activity_login, null, false), null);
  }

 }
