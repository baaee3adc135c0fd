/*
 * Inflates the speaker note dialog, requires its cancel and save buttons, note editor and title,
 * and exposes them through final fields. The editor and the save button are each stored in two
 * fields, so code using either name works on the same view object.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

public final class DialogSpeakerNoteBinding implements ViewBinding {

  public final ConstraintLayout root;
  public final TextView btnCancel;
  public final TextView btnSave;
  public final EditText editNote;
  public final TextView tvTitle;
  // The same views under the names the rename handler uses.
  public final EditText etContent;
  public final TextView btnConfirm;

  public DialogSpeakerNoteBinding(
      @NonNull ConstraintLayout root,
      @NonNull TextView btnCancel,
      @NonNull TextView btnSave,
      @NonNull EditText editNote,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.editNote = editNote;
    this.tvTitle = tvTitle;
    // Both alias pairs point at one view, so text set through etContent reads back through
    // editNote, and a click listener set on btnConfirm replaces one set on btnSave.
    this.etContent = editNote;
    this.btnConfirm = btnSave;
  }

  @NonNull
  public static DialogSpeakerNoteBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.dialog_speaker_note, null, false);

    TextView btnCancel = ViewBindings.findChildViewById(root, R.id.btn_cancel);
    if (btnCancel == null) {
      throw missing(root, R.id.btn_cancel);
    }

    TextView btnSave = ViewBindings.findChildViewById(root, R.id.btn_save);
    if (btnSave == null) {
      throw missing(root, R.id.btn_save);
    }

    // This container is required to exist but is not kept in any field.
    if (ViewBindings.findChildViewById(root, R.id.button_container) == null) {
      throw missing(root, R.id.button_container);
    }

    EditText editNote = ViewBindings.findChildViewById(root, R.id.edit_note);
    if (editNote == null) {
      throw missing(root, R.id.edit_note);
    }

    TextView tvTitle = ViewBindings.findChildViewById(root, R.id.tv_title);
    if (tvTitle == null) {
      throw missing(root, R.id.tv_title);
    }

    // Throws ClassCastException if the layout's top element is not a ConstraintLayout.
    return new DialogSpeakerNoteBinding(
        (ConstraintLayout) root,
        btnCancel,
        btnSave,
        editNote,
        tvTitle);
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  @NonNull
  private static NullPointerException missing(@NonNull View root, int id) {
    String missingId = root.getResources().getResourceName(id);
    return new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
