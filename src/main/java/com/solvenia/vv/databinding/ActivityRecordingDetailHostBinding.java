package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.solvenia.vv.R;

/** ViewBinding of activity_recording_detail_host (RecordingDetailHostActivity). */
public final class ActivityRecordingDetailHostBinding implements ViewBinding {
    private final View root;
    public final ImageView ivBack;
    public final ImageView ivShare;
    public final ImageView ivDownload;
    public final ImageView ivSyncHelp;
    public final TextView tvMeetingName;
    public final ImageView btnEditTitle;
    public final TextView tvDate;
    public final TextView tvDuration;
    public final TextView tvScenario;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private ActivityRecordingDetailHostBinding(View root) {
        this.root = root;
        ivBack = root.findViewById(R.id.iv_back);
        ivShare = root.findViewById(R.id.iv_share);
        ivDownload = root.findViewById(R.id.iv_download);
        ivSyncHelp = root.findViewById(R.id.iv_sync_help);
        tvMeetingName = root.findViewById(R.id.tv_meeting_name);
        btnEditTitle = root.findViewById(R.id.btn_edit_title);
        tvDate = root.findViewById(R.id.tv_date);
        tvDuration = root.findViewById(R.id.tv_duration);
        tvScenario = root.findViewById(R.id.tv_scenario);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public static ActivityRecordingDetailHostBinding inflate(LayoutInflater inflater) {
        return new ActivityRecordingDetailHostBinding(inflater.inflate(R.layout.activity_recording_detail_host, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
