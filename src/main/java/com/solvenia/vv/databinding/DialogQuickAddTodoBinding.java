package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/** Binds dialog_quick_add_todo. */
public final class DialogQuickAddTodoBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView btnClose;
    public final TextView tabTextInput;
    public final TextView tabVoiceInput;
    public final LinearLayout layoutTextInputContent;
    public final EditText etTodoContent;
    public final LinearLayout layoutVoiceInputContent;
    public final LinearLayout layoutDueDate;
    public final TextView tvDueDate;
    public final TextView btnClearDueDate;
    public final Button btnSubmit;

    private DialogQuickAddTodoBinding(@NonNull View root) {
        this.root = (LinearLayout) root;
        btnClose = root.findViewById(R.id.btn_close);
        tabTextInput = root.findViewById(R.id.tab_text_input);
        tabVoiceInput = root.findViewById(R.id.tab_voice_input);
        layoutTextInputContent = root.findViewById(R.id.layout_text_input_content);
        etTodoContent = root.findViewById(R.id.et_todo_content);
        layoutVoiceInputContent = root.findViewById(R.id.layout_voice_input_content);
        layoutDueDate = root.findViewById(R.id.layout_due_date);
        tvDueDate = root.findViewById(R.id.tv_due_date);
        btnClearDueDate = root.findViewById(R.id.btn_clear_due_date);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    @NonNull
    public static DialogQuickAddTodoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_quick_add_todo, parent, false);
        if (attachToParent) parent.addView(root);
        return new DialogQuickAddTodoBinding(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
