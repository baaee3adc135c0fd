package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/** Views of fragment_knowledge_base: search, folder chips, type tabs, time filters, sort, pinned and all notes, to-do groups, footers. */
public final class FragmentKnowledgeBaseBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final android.widget.ImageView btnBack;
  @NonNull public final android.widget.EditText etSearch;
  @NonNull public final android.widget.LinearLayout layoutFolders;
  @NonNull public final android.widget.TextView tvManageFolders;
  @NonNull public final androidx.recyclerview.widget.RecyclerView rvFolders;
  @NonNull public final android.widget.TextView folderEmptyHint;
  @NonNull public final android.widget.LinearLayout noteCategoryTabs;
  @NonNull public final android.widget.TextView tabCategoryAll;
  @NonNull public final android.widget.TextView tabCategoryTodo;
  @NonNull public final android.widget.TextView tabCategoryVoice;
  @NonNull public final android.widget.TextView tabCategoryDocument;
  @NonNull public final android.widget.TextView tvFilterAll;
  @NonNull public final android.widget.TextView tvFilterToday;
  @NonNull public final android.widget.TextView tvFilterWeek;
  @NonNull public final android.widget.TextView tvFilterMonth;
  @NonNull public final android.widget.TextView tvFilterMore;
  @NonNull public final android.widget.TextView tvSortOption;
  @NonNull public final android.widget.LinearLayout pinnedNotesSection;
  @NonNull public final androidx.recyclerview.widget.RecyclerView rvPinnedNotes;
  @NonNull public final android.widget.TextView allNotesHeader;
  @NonNull public final androidx.recyclerview.widget.RecyclerView rvAllNotes;
  @NonNull public final androidx.recyclerview.widget.RecyclerView rvTodoGroups;
  @NonNull public final android.widget.TextView emptyState;
  @NonNull public final android.widget.ProgressBar loadingMoreIndicator;
  @NonNull public final android.widget.TextView tvLoadMore;
  @NonNull public final android.widget.TextView tvNoMore;
  @NonNull public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
  @NonNull public final android.widget.FrameLayout detailLoadingOverlay;

  private FragmentKnowledgeBaseBinding(View root) {
    rootView = (FrameLayout) root;
    btnBack = root.findViewById(R.id.btn_back);
    etSearch = root.findViewById(R.id.et_search);
    layoutFolders = root.findViewById(R.id.layout_folders);
    tvManageFolders = root.findViewById(R.id.tv_manage_folders);
    rvFolders = root.findViewById(R.id.rv_folders);
    folderEmptyHint = root.findViewById(R.id.folder_empty_hint);
    noteCategoryTabs = root.findViewById(R.id.note_category_tabs);
    tabCategoryAll = root.findViewById(R.id.tab_category_all);
    tabCategoryTodo = root.findViewById(R.id.tab_category_todo);
    tabCategoryVoice = root.findViewById(R.id.tab_category_voice);
    tabCategoryDocument = root.findViewById(R.id.tab_category_document);
    tvFilterAll = root.findViewById(R.id.tv_filter_all);
    tvFilterToday = root.findViewById(R.id.tv_filter_today);
    tvFilterWeek = root.findViewById(R.id.tv_filter_week);
    tvFilterMonth = root.findViewById(R.id.tv_filter_month);
    tvFilterMore = root.findViewById(R.id.tv_filter_more);
    tvSortOption = root.findViewById(R.id.tv_sort_option);
    pinnedNotesSection = root.findViewById(R.id.pinned_notes_section);
    rvPinnedNotes = root.findViewById(R.id.rv_pinned_notes);
    allNotesHeader = root.findViewById(R.id.all_notes_header);
    rvAllNotes = root.findViewById(R.id.rv_all_notes);
    rvTodoGroups = root.findViewById(R.id.rv_todo_groups);
    emptyState = root.findViewById(R.id.empty_state);
    loadingMoreIndicator = root.findViewById(R.id.loading_more_indicator);
    tvLoadMore = root.findViewById(R.id.tv_load_more);
    tvNoMore = root.findViewById(R.id.tv_no_more);
    swipeRefresh = root.findViewById(R.id.swipe_refresh);
    detailLoadingOverlay = root.findViewById(R.id.detail_loading_overlay);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKnowledgeBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_knowledge_base, parent, false);
    if (attachToParent) parent.addView(root);
    return new FragmentKnowledgeBaseBinding(root);
  }
}
