package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 配额明细页 ViewBinding（BraleRixActivity）。
 */
public final class ActivityBraleRixBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final ProgressBar pbLoading;
    public final RecyclerView rvQuotaLogs;
    public final TextView tvNoMore;

    private ActivityBraleRixBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        pbLoading = root.findViewById(R.id.pb_loading);
        rvQuotaLogs = root.findViewById(R.id.rv_quota_logs);
        tvNoMore = root.findViewById(R.id.tv_no_more);
    }

    public static ActivityBraleRixBinding inflate(LayoutInflater inflater) {
        return new ActivityBraleRixBinding(inflater.inflate(R.layout.activity_brale_rix, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
