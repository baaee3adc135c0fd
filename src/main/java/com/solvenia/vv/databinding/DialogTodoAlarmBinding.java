package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solvenia.vv.R;

/** Binds dialog_todo_alarm. Every listed child is required; inflate fails fast with a named id if one is absent. */
public final class DialogTodoAlarmBinding implements ViewBinding {

  public final LinearLayout root;
  public final ImageView btnClose;
  public final TextView ivIcon;
  public final TextView tvStatusHint;
  public final TextView tvAlarmDate;
  public final ImageView btnEditDate;
  public final TextView tvAlarmTime;
  public final ImageView btnEditTime;
  public final LinearLayout llHint;
  public final ImageView ivHintIcon;
  public final TextView tvHintText;
  public final TextView btnCancel;
  public final TextView btnConfirm;

  private DialogTodoAlarmBinding(@NonNull View root) {
    this.root = (LinearLayout) root;
    btnClose = find(root, R.id.btn_close);
    ivIcon = find(root, R.id.iv_icon);
    tvStatusHint = find(root, R.id.tv_status_hint);
    tvAlarmDate = find(root, R.id.tv_alarm_date);
    btnEditDate = find(root, R.id.btn_edit_date);
    tvAlarmTime = find(root, R.id.tv_alarm_time);
    btnEditTime = find(root, R.id.btn_edit_time);
    llHint = find(root, R.id.ll_hint);
    ivHintIcon = find(root, R.id.iv_hint_icon);
    tvHintText = find(root, R.id.tv_hint_text);
    btnCancel = find(root, R.id.btn_cancel);
    btnConfirm = find(root, R.id.btn_confirm);
  }

  @NonNull
  public static DialogTodoAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return new DialogTodoAlarmBinding(inflater.inflate(R.layout.dialog_todo_alarm, null, false));
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }

  @NonNull
  private static <T extends View> T find(@NonNull View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }
}
