package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 隐私设置页 ViewBinding（PrivacySettingsActivity）；权限行由 ItemPermissionBinding.bind 取得。
 */
public final class ActivityPrivacySettingsBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final View layoutPrivacyAgreement;

    private ActivityPrivacySettingsBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        layoutPrivacyAgreement = root.findViewById(R.id.layout_privacy_agreement);
    }

    public static ActivityPrivacySettingsBinding inflate(LayoutInflater inflater) {
        return new ActivityPrivacySettingsBinding(inflater.inflate(R.layout.activity_privacy_settings, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
