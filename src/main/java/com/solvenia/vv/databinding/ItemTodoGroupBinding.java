package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * A to-do group card of item_todo_group: note icon, title and time over the group's to-do list.
 */
public final class ItemTodoGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNoteIcon;

  @NonNull
  public final TextView tvNoteTitle;

  @NonNull
  public final TextView tvNoteTime;

  @NonNull
  public final RecyclerView rvTodos;

  private ItemTodoGroupBinding(@NonNull View root) {
    this.rootView = (LinearLayout) root;
    this.ivNoteIcon = root.findViewById(R.id.iv_note_icon);
    this.tvNoteTitle = root.findViewById(R.id.tv_note_title);
    this.tvNoteTime = root.findViewById(R.id.tv_note_time);
    this.rvTodos = root.findViewById(R.id.rv_todos);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTodoGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new ItemTodoGroupBinding(inflater.inflate(R.layout.item_todo_group, parent, attachToParent));
  }
}
