/*
 * Inflates the activity_knowledge_base layout and pairs its CoordinatorLayout root with the child
 * frame found by id, exposed through getRoot and the container field.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/**
 * Holds the CoordinatorLayout root and the frame that hosts the knowledge base fragment.
 */
public final class ActivityKnowledgeBaseBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout knowledgeFragmentContainer;

  public ActivityKnowledgeBaseBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout knowledgeFragmentContainer) {
    this.rootView = rootView;
    this.knowledgeFragmentContainer = knowledgeFragmentContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the result is detached and its root layout_* attributes are
    // not applied until the caller attaches it.
    View root = inflater.inflate(R.layout.activity_knowledge_base, null, false);
    // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
    return new ActivityKnowledgeBaseBinding((CoordinatorLayout) root,
        ViewBindings.findChildViewById(root, R.id.knowledge_fragment_container));
  }
}
