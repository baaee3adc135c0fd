/*
 * Concrete data binding for the OAuth layout. It holds only the root and a dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package com.solvenia.vv.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class ActivityOauthBindingImpl extends ActivityOauthBinding {

 public long dirtyFlags = -1L;



 public ActivityOauthBindingImpl(View view, DataBindingComponent bindingComponent) {
  // One slot and no id map, so mapBindings fills only slot 0, with the root.
  this(bindingComponent, view, mapBindings(bindingComponent, view, 1
    , null, null));
  }

 // The bindings are mapped before the super constructor runs, as in the public constructor's call.
 private ActivityOauthBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
  super(bindingComponent, view
);
  final ConstraintLayout constraintLayoutBase = (ConstraintLayout) bindings[0];
  constraintLayoutBase.setTag(null);

  setRootTag(view);
  // Starts with the flag at 1, so hasPendingBindings reports true until the first executeBindings.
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
    // There are no expressions to apply, so clearing the flag is the whole binding pass.
    dirtyFlags = 0;
  }
 }
}
