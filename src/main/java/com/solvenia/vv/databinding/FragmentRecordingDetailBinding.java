package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.solvenia.vv.R;

/** ViewBinding of fragment_recording_detail (RecordingDetailFragment). */
public final class FragmentRecordingDetailBinding implements ViewBinding {
    private final View root;
    public final TextView tvAiHint;
    public final LinearLayout loadingGroup;
    public final LinearLayout retryGroup;
    public final Button btnRetry;
    public final TextView tvSummaryHint;
    public final LinearLayout contentGroup;
    public final LinearLayout cardBrief;
    public final TextView tvBrief;
    public final LinearLayout cardOverview;
    public final TextView tvOverview;
    public final LinearLayout cardSections;
    public final LinearLayout llSections;
    public final TextView tvCorePoints;
    public final LinearLayout cardKeyDecisions;
    public final TextView tvKeyDecisions;
    public final TextView btnEditKeyDecisions;
    public final TextView tvStartTime;
    public final TextView tvEndTime;
    public final TextView tvParticipantsCount;
    public final LinearLayout llParticipants;
    public final TextView tvSegmentCount;
    public final TextView btnAddTodo;
    public final LinearLayout llTodos;
    public final LinearLayout layoutAiHint;
    public final LinearLayout contentContainer;
    public final LinearLayout todoSection;
    public final ProgressBar runningIndicator;
    public final ScrollView scrollView;

    private FragmentRecordingDetailBinding(View root) {
        this.root = root;
        tvAiHint = root.findViewById(R.id.tv_ai_hint);
        loadingGroup = root.findViewById(R.id.loading_group);
        retryGroup = root.findViewById(R.id.retry_group);
        btnRetry = root.findViewById(R.id.btn_retry);
        tvSummaryHint = root.findViewById(R.id.tv_summary_hint);
        contentGroup = root.findViewById(R.id.content_group);
        cardBrief = root.findViewById(R.id.card_brief);
        tvBrief = root.findViewById(R.id.tv_brief);
        cardOverview = root.findViewById(R.id.card_overview);
        tvOverview = root.findViewById(R.id.tv_overview);
        cardSections = root.findViewById(R.id.card_sections);
        llSections = root.findViewById(R.id.ll_sections);
        tvCorePoints = root.findViewById(R.id.tv_core_points);
        cardKeyDecisions = root.findViewById(R.id.card_key_decisions);
        tvKeyDecisions = root.findViewById(R.id.tv_key_decisions);
        btnEditKeyDecisions = root.findViewById(R.id.btn_edit_key_decisions);
        tvStartTime = root.findViewById(R.id.tv_start_time);
        tvEndTime = root.findViewById(R.id.tv_end_time);
        tvParticipantsCount = root.findViewById(R.id.tv_participants_count);
        llParticipants = root.findViewById(R.id.ll_participants);
        tvSegmentCount = root.findViewById(R.id.tv_segment_count);
        btnAddTodo = root.findViewById(R.id.btn_add_todo);
        llTodos = root.findViewById(R.id.ll_todos);
        layoutAiHint = root.findViewById(R.id.layout_ai_hint);
        contentContainer = root.findViewById(R.id.content_container);
        todoSection = root.findViewById(R.id.todo_section);
        runningIndicator = root.findViewById(R.id.running_indicator);
        scrollView = root.findViewById(R.id.scroll_view);
    }

    public static FragmentRecordingDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentRecordingDetailBinding(inflater.inflate(R.layout.fragment_recording_detail, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
