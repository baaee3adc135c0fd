package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solvenia.vv.R;

/**
 * Views of activity_main that MainActivity reads; getRoot returns the root LinearLayout.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final RecyclerView rvNotes;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout recentContentContainer;

  @NonNull
  public final LinearLayout recentNoteTabs;

  @NonNull
  public final TextView tabAll;

  @NonNull
  public final TextView tabTodo;

  @NonNull
  public final TextView tabVoice;

  @NonNull
  public final TextView tabDocument;

  @NonNull
  public final LinearLayout todoSortContainer;

  @NonNull
  public final TextView tvSortUrgent;

  @NonNull
  public final TextView tvSortRecent;

  @NonNull
  public final TextView tvViewAll;

  @NonNull
  public final FloatingActionButton fabAddTodo;

  @NonNull
  public final TextView ivHomeCardVoice;

  @NonNull
  public final TextView ivHomeCardFileToText;

  @NonNull
  public final TextView ivHomeCardTts;

  @NonNull
  public final TextView ivHomeCardVideoExtract;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final MaterialButton btnRetry;

  private ActivityMainBinding(@NonNull View rootView) {
    this.rootView = (LinearLayout) rootView;
    this.bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
    this.rvNotes = rootView.findViewById(R.id.rv_notes);
    this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
    this.recentContentContainer = rootView.findViewById(R.id.recent_content_container);
    this.recentNoteTabs = rootView.findViewById(R.id.recent_note_tabs);
    this.tabAll = rootView.findViewById(R.id.tab_all);
    this.tabTodo = rootView.findViewById(R.id.tab_todo);
    this.tabVoice = rootView.findViewById(R.id.tab_voice);
    this.tabDocument = rootView.findViewById(R.id.tab_document);
    this.todoSortContainer = rootView.findViewById(R.id.todo_sort_container);
    this.tvSortUrgent = rootView.findViewById(R.id.tv_sort_urgent);
    this.tvSortRecent = rootView.findViewById(R.id.tv_sort_recent);
    this.tvViewAll = rootView.findViewById(R.id.tv_view_all);
    this.fabAddTodo = rootView.findViewById(R.id.fab_add_todo);
    this.ivHomeCardVoice = rootView.findViewById(R.id.iv_home_card_voice);
    this.ivHomeCardFileToText = rootView.findViewById(R.id.iv_home_card_file_to_text);
    this.ivHomeCardTts = rootView.findViewById(R.id.iv_home_card_tts);
    this.ivHomeCardVideoExtract = rootView.findViewById(R.id.iv_home_card_video_extract);
    this.ivUserAvatar = rootView.findViewById(R.id.iv_user_avatar);
    this.progressLoading = rootView.findViewById(R.id.progress_loading);
    this.emptyLayout = rootView.findViewById(R.id.empty_layout);
    this.errorLayout = rootView.findViewById(R.id.error_layout);
    this.tvErrorMessage = rootView.findViewById(R.id.tv_error_message);
    this.btnRetry = rootView.findViewById(R.id.btn_retry);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }
}
