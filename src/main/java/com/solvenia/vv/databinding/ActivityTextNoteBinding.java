package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/** Binds activity_text_note. */
public final class ActivityTextNoteBinding implements ViewBinding {
    public final LinearLayout root;
    public final Toolbar toolbar;
    public final EditText etTitle;
    public final EditText etContent;
    public final LinearLayout layoutDueDate;
    public final TextView tvDueDate;
    public final RadioGroup radioPriority;
    public final RadioButton radioPriorityLow;
    public final RadioButton radioPriorityMedium;
    public final RadioButton radioPriorityHigh;
    public final Button btnAddReminder;
    public final Button btnAddTag;
    public final Button btnSave;

    private ActivityTextNoteBinding(@NonNull View root) {
        this.root = (LinearLayout) root;
        toolbar = root.findViewById(R.id.toolbar);
        etTitle = root.findViewById(R.id.et_title);
        etContent = root.findViewById(R.id.et_content);
        layoutDueDate = root.findViewById(R.id.layout_due_date);
        tvDueDate = root.findViewById(R.id.tv_due_date);
        radioPriority = root.findViewById(R.id.radio_priority);
        radioPriorityLow = root.findViewById(R.id.radio_priority_low);
        radioPriorityMedium = root.findViewById(R.id.radio_priority_medium);
        radioPriorityHigh = root.findViewById(R.id.radio_priority_high);
        btnAddReminder = root.findViewById(R.id.btn_add_reminder);
        btnAddTag = root.findViewById(R.id.btn_add_tag);
        btnSave = root.findViewById(R.id.btn_save);
    }

    @NonNull
    public static ActivityTextNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityTextNoteBinding(inflater.inflate(R.layout.activity_text_note, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
