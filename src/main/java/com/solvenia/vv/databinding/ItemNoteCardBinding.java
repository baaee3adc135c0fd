/*
 * Inflates a note card list item, looks up nine required child views by ID and fails with a
 * NullPointerException naming the first ID it cannot find. The two-argument inflate never attaches
 * the card, and the three-argument form wraps it and, when asked, adds the card root to parent
 * itself. Several fields are named differently from their layout IDs; for example moreIcon comes
 * from iv_more, and tvNoteStatus comes from tv_note_status through the noteStatus parameter.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class ItemNoteCardBinding implements ViewBinding {

  public final CardView root;
  public final ImageView moreIcon;
  public final ImageView noteTypeIcon;
  public final TextView noteDuration;
  public final TextView noteScenario;
  public final TextView tvNoteStatus;
  public final TextView noteTime;
  public final TextView noteTitle;
  public final TextView noteTodos;
  public final TextView refreshStatus;

  public ItemNoteCardBinding(
      @NonNull CardView root,
      @NonNull ImageView moreIcon,
      @NonNull ImageView noteTypeIcon,
      @NonNull TextView noteDuration,
      @NonNull TextView noteScenario,
      @NonNull TextView noteStatus,
      @NonNull TextView noteTime,
      @NonNull TextView noteTitle,
      @NonNull TextView noteTodos,
      @NonNull TextView refreshStatus) {
    this.root = root;
    this.moreIcon = moreIcon;
    this.noteTypeIcon = noteTypeIcon;
    this.noteDuration = noteDuration;
    this.noteScenario = noteScenario;
    // Stored under tvNoteStatus though the parameter is noteStatus, so callers must use the
    // tv-prefixed name.
    this.tvNoteStatus = noteStatus;
    this.noteTime = noteTime;
    this.noteTitle = noteTitle;
    this.noteTodos = noteTodos;
    this.refreshStatus = refreshStatus;
  }

  @NonNull
  public static ItemNoteCardBinding inflate(
      @NonNull LayoutInflater inflater,
      ViewGroup parent) {
    // attachToParent is false here, so parent only supplies layout params for the root and the
    // card is not yet added to it.
    View root = inflater.inflate(R.layout.item_note_card, parent, false);

    // Lookups run in this order and the first missing ID ends inflation, so a layout lacking both
    // iv_note_type and tv_note_todos reports only iv_note_type.
    ImageView moreIcon = ViewBindings.findChildViewById(root, R.id.iv_more);
    if (moreIcon == null) {
      throw missing(root, R.id.iv_more);
    }

    ImageView noteTypeIcon = ViewBindings.findChildViewById(root, R.id.iv_note_type);
    if (noteTypeIcon == null) {
      throw missing(root, R.id.iv_note_type);
    }

    TextView noteDuration = ViewBindings.findChildViewById(root, R.id.tv_note_duration);
    if (noteDuration == null) {
      throw missing(root, R.id.tv_note_duration);
    }

    TextView noteScenario = ViewBindings.findChildViewById(root, R.id.tv_note_scenario);
    if (noteScenario == null) {
      throw missing(root, R.id.tv_note_scenario);
    }

    TextView noteStatus = ViewBindings.findChildViewById(root, R.id.tv_note_status);
    if (noteStatus == null) {
      throw missing(root, R.id.tv_note_status);
    }

    TextView noteTime = ViewBindings.findChildViewById(root, R.id.tv_note_time);
    if (noteTime == null) {
      throw missing(root, R.id.tv_note_time);
    }

    TextView noteTitle = ViewBindings.findChildViewById(root, R.id.tv_note_title);
    if (noteTitle == null) {
      throw missing(root, R.id.tv_note_title);
    }

    TextView noteTodos = ViewBindings.findChildViewById(root, R.id.tv_note_todos);
    if (noteTodos == null) {
      throw missing(root, R.id.tv_note_todos);
    }

    TextView refreshStatus = ViewBindings.findChildViewById(root, R.id.tv_refresh_status);
    if (refreshStatus == null) {
      throw missing(root, R.id.tv_refresh_status);
    }

    // Throws ClassCastException if the top element of item_note_card is not a CardView.
    return new ItemNoteCardBinding(
        (CardView) root,
        moreIcon,
        noteTypeIcon,
        noteDuration,
        noteScenario,
        noteStatus,
        noteTime,
        noteTitle,
        noteTodos,
        refreshStatus);
  }


  /** The three-argument form adds the root to parent when attachToParent is true. */
  public static ItemNoteCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The card is inflated detached first, then addView puts it after parent's existing children,
    // keeping the layout params it got during inflation.
    ItemNoteCardBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  @NonNull
  private static NullPointerException missing(@NonNull View root, int id) {
    // The message carries the full resource name for the ID, such as package:id/tv_note_title;
    // returning rather than throwing lets each call site write throw missing(...).
    String missingId = root.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
