/*
 * Inflates the activity_note_detail layout and binds its children to final fields through the
 * static inflate method. inflate looks up ten ids in a fixed order and breaks out of a labelled
 * block at the first one missing, throwing a NullPointerException that names it. Otherwise it
 * passes eight children and the ConstraintLayout root to the constructor, which only stores them.
 * getRoot returns that root.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class ActivityNoteDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView btnBack;

  /**
   * btnMarkKey and btnSummary are LinearLayouts, not buttons, while btnBack, btnRecord and
   * btnSettings are ImageViews. The declared type must match the XML element or the cast in the
   * lookup fails.
   */
  @NonNull
  public final LinearLayout btnMarkKey;

  @NonNull
  public final ImageView btnRecord;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final LinearLayout btnSummary;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final RecyclerView rvChatMessages;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the arguments without checks. Adjacent pairs share a type (btnRecord and btnSettings,
   * btnSummary and emptyLayout), so swapping them in the call still compiles but binds the wrong
   * views.
   */
  public ActivityNoteDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnMarkKey, @NonNull ImageView btnRecord,
      @NonNull ImageView btnSettings, @NonNull LinearLayout btnSummary,
      @NonNull LinearLayout emptyLayout, @NonNull RecyclerView rvChatMessages,
      @NonNull TextView tvTitle) {
    this.rootLayout = rootView;
    this.btnBack = btnBack;
    this.btnMarkKey = btnMarkKey;
    this.btnRecord = btnRecord;
    this.btnSettings = btnSettings;
    this.btnSummary = btnSummary;
    this.emptyLayout = emptyLayout;
    this.rvChatMessages = rvChatMessages;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityNoteDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any parent, so the caller attaches getRoot, for example through
    // setContentView.
    View rootView = inflater.inflate(R.layout.activity_note_detail, null, false);
    // The first required child that is missing leaves the block with its id.
    int id;
    missingId: {
      // bottom_actions is looked up first and must exist, yet it has no field. If it and btn_back
      // are both missing, the message names bottom_actions.
      id = R.id.bottom_actions;
      LinearLayout bottomActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_mark_key;
      LinearLayout btnMarkKey = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkKey == null) {
        break missingId;
      }

      id = R.id.btn_record;
      ImageView btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_summary;
      LinearLayout btnSummary = ViewBindings.findChildViewById(rootView, id);
      if (btnSummary == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.rv_chat_messages;
      RecyclerView rvChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvChatMessages == null) {
        break missingId;
      }

      // top_navigation is likewise required but is not stored in the binding.
      id = R.id.top_navigation;
      LinearLayout topNavigation = ViewBindings.findChildViewById(rootView, id);
      if (topNavigation == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all ten lookups found a view. The root cast throws ClassCastException
      // if the layout's top element is not a ConstraintLayout.
      return new ActivityNoteDetailBinding((ConstraintLayout) rootView, btnBack, btnMarkKey,
          btnRecord, btnSettings, btnSummary, emptyLayout, rvChatMessages, tvTitle);
    }
    // Yields a name of the form package:id/entry, so the message reads like "Missing required view
    // with ID: …:id/btn_record".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
