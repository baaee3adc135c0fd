package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solvenia.vv.R;

/**
 * 数据同步设置页 ViewBinding（SyncSettingsActivity）。
 */
public final class ActivitySyncSettingsBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final LinearLayout cardSyncDocument;
    public final SwitchMaterial switchSyncRecordingFiles, switchSyncDocumentFiles, switchSyncTextToSpeechFiles;
    public final TextView tvSyncRecordingStatus, tvSyncDocumentStatus, tvSyncTextToSpeechStatus;
    public final ProgressBar loadingOverlay;

    private ActivitySyncSettingsBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        cardSyncDocument = root.findViewById(R.id.card_sync_document);
        switchSyncRecordingFiles = root.findViewById(R.id.switch_sync_recording_files);
        switchSyncDocumentFiles = root.findViewById(R.id.switch_sync_document_files);
        switchSyncTextToSpeechFiles = root.findViewById(R.id.switch_sync_text_to_speech_files);
        tvSyncRecordingStatus = root.findViewById(R.id.tv_sync_recording_status);
        tvSyncDocumentStatus = root.findViewById(R.id.tv_sync_document_status);
        tvSyncTextToSpeechStatus = root.findViewById(R.id.tv_sync_text_to_speech_status);
        loadingOverlay = root.findViewById(R.id.loading_overlay);
    }

    public static ActivitySyncSettingsBinding inflate(LayoutInflater inflater) {
        return new ActivitySyncSettingsBinding(inflater.inflate(R.layout.activity_sync_settings, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
