/*
 * Registers a new account in two requests from one screen. The code button asks
 * CwUserClient.GetRegisterCaptCha to send a code to the entered account. The register button sends
 * account, password and code to CwUserClient.Register. Each request opens a wait dialog, and both
 * of its callbacks dismiss that dialog before reporting. Success on register finishes the
 * activity; any failure keeps it open with the server message and code.
 */
package com.quarotec.androidp2pclientwithlt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import deadline.statebutton.StateButton;

/**
 * New account: the account (phone or e-mail), the code sent to it and a password are registered on
 * the server, then the login screen below is shown again.
 */
public class AccountRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views are null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.et_account)
    EditText et_account;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.btn_get_code)
    StateButton btn_get_code;
    @BindView(R.id.btn_register)
    StateButton btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);
        // Binding must come before the toolbar title and click listeners below, which read the
        // bound fields.
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.register);
        btn_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is read once per click, and both buttons use it, so each check sees the text
        // as it was at tap time.
        String account = et_account.getText().toString();
        switch (v.getId()) {
            case R.id.btn_get_code: {
                // An empty account shows a 3-second error and sends no request.
                if (TextUtils.isEmpty(account)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                    break;
                }
                // The wait dialog is kept in a final local so the asynchronous callbacks can
                // dismiss it whichever way the request ends.
                final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                CwUserClient.getInstance().GetRegisterCaptCha(account, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        dialog.doDismiss();
                        TipDialog.show(AccountRegisterActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);
                        // Focus moves to the code field so the user can type the code that was
                        // just sent.
                        et_code.requestFocus();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dialog.doDismiss();
                        // The error text is the local prefix, then the server message, then the
                        // code in brackets; for example, msg "busy" with code 7 ends in "busy[7]".
                        TipDialog.show(AccountRegisterActivity.this, getString(R.string.get_code_fail) + msg + "[" + code + "]", TipDialog.TYPE.ERROR).setTipTime(4000);
                    }
                });
                break;
            }
            case R.id.btn_register: {
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();
                // The fields are checked in order: account, then code, then password. Only the
                // first empty one is reported, and nothing is sent until all three are filled.
                if (TextUtils.isEmpty(account)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                } else if (TextUtils.isEmpty(code)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone_code), TipDialog.TYPE.ERROR).setTipTime(3000);
                } else if (TextUtils.isEmpty(pwd)) {
                    TipDialog.show(this, getString(R.string.tip_input_pwd), TipDialog.TYPE.ERROR).setTipTime(3000);
                } else {
                    final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                    // Register takes the password before the code, the reverse of the on-screen
                    // order.
                    CwUserClient.getInstance().Register(account, pwd, code, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            dialog.doDismiss();
                            ToastUtils.showShort(R.string.register_success);
                            // Finishing returns to whatever screen started this one; the new
                            // account is not logged in here.
                            finish();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            dialog.doDismiss();
                            TipDialog.show(AccountRegisterActivity.this, getString(R.string.register_fail) + msg + "[" + code + "]", TipDialog.TYPE.ERROR).setTipTime(3000);
                        }
                    });
                }
                break;
            }
        }
    }
}
