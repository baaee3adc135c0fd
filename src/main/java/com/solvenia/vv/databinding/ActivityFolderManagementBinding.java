package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

/** Views of activity_folder_management: the folder list, its empty state, the add buttons and the loading overlay. */
public final class ActivityFolderManagementBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final ImageView ivBack;
  @NonNull public final ImageView ivAddCategory;
  @NonNull public final RecyclerView rvFolders;
  @NonNull public final LinearLayout emptyStateContainer;
  @NonNull public final MaterialButton btnAddCategory;
  @NonNull public final FrameLayout loadingOverlay;
  /** The empty state under the name FolderListObserver reads (the same view as emptyStateContainer). */
  @NonNull public final LinearLayout layoutEmpty;
  /** Shown with the list by FolderListObserver; hidden until then. */
  @NonNull public final LinearLayout formContainer;
  @NonNull public final TextView tvDescription;

  private ActivityFolderManagementBinding(View root) {
    rootView = (FrameLayout) root;
    ivBack = root.findViewById(R.id.iv_back);
    ivAddCategory = root.findViewById(R.id.iv_add_category);
    rvFolders = root.findViewById(R.id.rv_folders);
    emptyStateContainer = root.findViewById(R.id.empty_state_container);
    btnAddCategory = root.findViewById(R.id.btn_add_category);
    loadingOverlay = root.findViewById(R.id.loading_overlay);
    layoutEmpty = emptyStateContainer;
    formContainer = root.findViewById(R.id.form_container);
    tvDescription = root.findViewById(R.id.tv_description);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFolderManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityFolderManagementBinding(inflater.inflate(R.layout.activity_folder_management, null, false));
  }
}
