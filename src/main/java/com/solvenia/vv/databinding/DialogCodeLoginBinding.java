/*
 * Inflates the dialog_code_login layout and exposes its account and code inputs, two buttons,
 * loading view and agreement checkbox as fields.
 */
package com.solvenia.vv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.solvenia.vv.R;

/**
 * 验证码登录页 ViewBinding（CodeLoginActivity）。
 */
public final class DialogCodeLoginBinding implements ViewBinding {
    private final View root;
    public final EditText etAccount;
    public final EditText etCode;
    public final MaterialButton btnGetCode;
    public final MaterialButton btnLogin;
    /**
     * Typed as a plain View, so any element type with the loadingView id fits without a cast
     * failure.
     */
    public final View loadingView;
    public final CheckBox cbAgreement;

    /**
     * Only inflate calls this constructor. findViewById leaves a field null when the layout lacks
     * that id.
     */
    private DialogCodeLoginBinding(View root) {
        this.root = root;
        etAccount = root.findViewById(R.id.etAccount);
        etCode = root.findViewById(R.id.etCode);
        btnGetCode = root.findViewById(R.id.btnGetCode);
        btnLogin = root.findViewById(R.id.btnLogin);
        loadingView = root.findViewById(R.id.loadingView);
        cbAgreement = root.findViewById(R.id.cbAgreement);
    }

    public static DialogCodeLoginBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the returned root.
        return new DialogCodeLoginBinding(inflater.inflate(R.layout.dialog_code_login, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
