package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

/**
 * 举报页 ViewBinding（ReportActivity）。
 */
public final class ActivityReportBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final MaterialButton btnProblemType1, btnProblemType2, btnProblemType3, btnProblemType4, btnProblemType5;
    public final EditText etDescription;
    public final TextView tvCharCount;
    public final EditText etContact;
    public final Button btnSubmit;

    private ActivityReportBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        btnProblemType1 = root.findViewById(R.id.btn_problem_type_1);
        btnProblemType2 = root.findViewById(R.id.btn_problem_type_2);
        btnProblemType3 = root.findViewById(R.id.btn_problem_type_3);
        btnProblemType4 = root.findViewById(R.id.btn_problem_type_4);
        btnProblemType5 = root.findViewById(R.id.btn_problem_type_5);
        etDescription = root.findViewById(R.id.et_description);
        tvCharCount = root.findViewById(R.id.tv_char_count);
        etContact = root.findViewById(R.id.et_contact);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public static ActivityReportBinding inflate(LayoutInflater inflater) {
        return new ActivityReportBinding(inflater.inflate(R.layout.activity_report, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
