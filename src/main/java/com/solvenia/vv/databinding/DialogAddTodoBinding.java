/*
 * Inflates the dialog_add_todo layout and looks up its input, due-time and button views by id, in
 * a private constructor reached only through inflate.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 添加待办弹框布局的 ViewBinding 类。
 */
public final class DialogAddTodoBinding implements ViewBinding {
    public final LinearLayout root;
    public final EditText etContent;
    public final TextView tvDueTime;
    public final Button btnSelectTime;
    /**
     * btnCancel and btnSave are TextViews, not Buttons, unlike btnSelectTime.
     */
    public final TextView btnCancel;
    public final TextView btnSave;

    private DialogAddTodoBinding(@NonNull View root) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        this.root = (LinearLayout) root;
        // Uses plain findViewById with no presence check, so a field is null when its id is absent
        // from the layout.
        etContent = root.findViewById(R.id.etContent);
        tvDueTime = root.findViewById(R.id.tvDueTime);
        btnSelectTime = root.findViewById(R.id.btnSelectTime);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnSave = root.findViewById(R.id.btnSave);
    }

    @NonNull
    public static DialogAddTodoBinding inflate(@NonNull LayoutInflater inflater) {
        return new DialogAddTodoBinding(inflater.inflate(R.layout.dialog_add_todo, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
