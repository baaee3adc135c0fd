package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.solvenia.vv.R;

/** ViewBinding of fragment_recording_transcription (RecordingTranscriptionFragment). */
public final class FragmentRecordingTranscriptionBinding implements ViewBinding {
    private final View root;
    public final Spinner spSpeaker;
    public final EditText etSearch;
    public final Button btnSearch;
    public final TextView emptyView;
    public final TextView emptyHintView;
    public final ProgressBar loadingView;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recycler;
    public final ProgressBar loadMoreSpinner;
    public final Button btnLoadMore;
    public final Button btnRetry;

    private FragmentRecordingTranscriptionBinding(View root) {
        this.root = root;
        spSpeaker = root.findViewById(R.id.sp_speaker);
        etSearch = root.findViewById(R.id.et_search);
        btnSearch = root.findViewById(R.id.btn_search);
        emptyView = root.findViewById(R.id.empty_view);
        emptyHintView = root.findViewById(R.id.empty_hint_view);
        loadingView = root.findViewById(R.id.loading_view);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        recycler = root.findViewById(R.id.recycler);
        loadMoreSpinner = root.findViewById(R.id.load_more_spinner);
        btnLoadMore = root.findViewById(R.id.btn_load_more);
        btnRetry = root.findViewById(R.id.btn_retry);
    }

    public static FragmentRecordingTranscriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentRecordingTranscriptionBinding(inflater.inflate(R.layout.fragment_recording_transcription, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
