package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 意见反馈页 ViewBinding（FeedbackActivity）。
 */
public final class ActivityFeedbackBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final EditText etFeedback;
    public final TextView tvCharCount;
    public final Button btnSubmit;

    private ActivityFeedbackBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        etFeedback = root.findViewById(R.id.et_feedback);
        tvCharCount = root.findViewById(R.id.tv_char_count);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public static ActivityFeedbackBinding inflate(LayoutInflater inflater) {
        return new ActivityFeedbackBinding(inflater.inflate(R.layout.activity_feedback, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
