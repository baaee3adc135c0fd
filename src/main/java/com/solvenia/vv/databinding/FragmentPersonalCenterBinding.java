package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.solvenia.vv.R;

/**
 * 个人中心页 ViewBinding（PersonalCenterFragment）。
 */
public final class FragmentPersonalCenterBinding implements ViewBinding {
    private final View root;
    public final LinearLayout menuContainer;
    public final ImageView ivAvatar;
    public final TextView tvNickname;
    public final LinearLayout quotaContainer;
    public final TextView tvQuota;
    public final ProgressBar quotaProgress;

    private FragmentPersonalCenterBinding(View root) {
        this.root = root;
        menuContainer = root.findViewById(R.id.menu_container);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        tvNickname = root.findViewById(R.id.tv_nickname);
        quotaContainer = root.findViewById(R.id.quota_container);
        tvQuota = root.findViewById(R.id.tv_quota);
        quotaProgress = root.findViewById(R.id.quota_progress);
    }

    public static FragmentPersonalCenterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentPersonalCenterBinding(inflater.inflate(R.layout.fragment_personal_center, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
