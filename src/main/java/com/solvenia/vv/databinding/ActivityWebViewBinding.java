package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 网页页 ViewBinding（WebViewActivity）。
 */
public final class ActivityWebViewBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final WebView webView;
    public final ProgressBar progressBar;

    private ActivityWebViewBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        webView = root.findViewById(R.id.webView);
        progressBar = root.findViewById(R.id.progressBar);
    }

    public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
        return new ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
