/*
 * Concrete data binding for the login layout with no variables or expressions. It maps the root
 * and three views with ids into slots and hands the loading layout to the base class. It then
 * tracks a dirty flag that executeBindings only clears.
 */
package com.solvenia.vv.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.solvenia.vv.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

 /**
  * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root, so the
  * size passed is 4.
  */
 public static final SparseIntArray viewIndexMap = new SparseIntArray();

 public long dirtyFlags = -1L;

 static {
  viewIndexMap.put(R.id.layout_loading, 1);
  viewIndexMap.put(R.id.iv_logo, 2);
  viewIndexMap.put(R.id.progress_loading, 3);
 }

 public ActivityLoginBindingImpl(View view, DataBindingComponent bindingComponent) {
  this(bindingComponent, view, mapBindings(bindingComponent, view, 4
    , null, viewIndexMap));
  }

 // The bindings have to be mapped before the super constructor can receive the loading layout.
 private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
  super(bindingComponent, view
  , (ConstraintLayout) bindings[1]
);
  final ImageView logoView = (ImageView) bindings[2];
  final ProgressBar loadingProgress = (ProgressBar) bindings[3];
  final ConstraintLayout constraintLayoutBase = (ConstraintLayout) bindings[0];
  // mapBindings located the root through its tag, and the tag is cleared once the view is in hand.
  constraintLayoutBase.setTag(null);

  setRootTag(view);
  // Sets the dirty flag to 1 and requests a rebind, and executeBindings later resets the flag to
  // 0.
  invalidateAll();
  }

 @Override
 public final void invalidateAll() {
  synchronized (this) {
      dirtyFlags = 1;
  }
  requestRebind();
 }

 @Override
 public final boolean hasPendingBindings() {
  synchronized (this) {
   // Reports pending work from construction until executeBindings has run.
   return !(dirtyFlags == 0);
  }
 }

 @Override
 public final boolean setVariable(int variableId, Object value) {
  return true;
 }

 @Override
 public final boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
  return false;
 }


 @Override
 public final void executeBindings() {
  synchronized (this) {
    dirtyFlags = 0;
  }
 }
}
