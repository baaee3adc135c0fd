package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/** ViewBinding of activity_video_extract_audio (VideoExtractAudioActivity). */
public final class ActivityVideoExtractAudioBinding implements ViewBinding {
    private final View root;
    public final ImageView ivBack;
    public final CardView cardUploadVideo;
    public final Button btnLinkImport;

    private ActivityVideoExtractAudioBinding(View root) {
        this.root = root;
        ivBack = root.findViewById(R.id.iv_back);
        cardUploadVideo = root.findViewById(R.id.card_upload_video);
        btnLinkImport = root.findViewById(R.id.btn_link_import);
    }

    public static ActivityVideoExtractAudioBinding inflate(LayoutInflater inflater) {
        return new ActivityVideoExtractAudioBinding(inflater.inflate(R.layout.activity_video_extract_audio, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
