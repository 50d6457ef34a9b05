/*
 * Binds a WeChat login to a phone account in two requests. First the user asks for a code for the
 * phone number, then submits the phone, that code and the WeChat code taken from the starting
 * intent. On success the phone is recorded in GlobalData and in PreferencesStoreCw, HomeActivity
 * starts with this class's name as its origin, and this screen finishes. Each request shows a wait
 * dialog that both of its callbacks dismiss before their own tip, and failures show the server
 * message with its code.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.blankj.utilcode.util.ActivityUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import deadline.statebutton.StateButton;

/**
 * A WeChat login whose WeChat account is not bound yet: the phone number and the code sent to it
 * bind the WeChat auth code (ARG_WECHAT_CODE) to that phone's account, which logs in.
 */
public class WechatBindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the WeChat auth code. It is read once in onCreate and sent unchanged to
     * wechatBindPhone, which gets null if the extra was not put.
     */
    public static final String ARG_WECHAT_CODE = "ARG_WECHAT_CODE";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.btn_get_code)
    StateButton btn_get_code;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    /**
     * WeChat auth code from the starting intent, kept for the bind request.
     */
    String mWechatCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_bind_phone);
        ButterKnife.bind(this);
        initToolbar();
        toolbar_title.setText(R.string.bind_phone);
        btn_get_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        mWechatCode = getIntent().getStringExtra(ARG_WECHAT_CODE);
    }

    @Override
    public void onClick(View v) {
        // The phone is read once for both buttons and is final. The bind success callback
        // therefore stores exactly the number that was sent, even if the field is edited while the
        // request runs.
        final String phone = et_phone.getText().toString();
        switch (v.getId()) {
            case R.id.btn_get_code: {
                // Only emptiness is checked on the client. A badly formed number reaches the
                // server, and its rejection comes back through onFail.
                if (TextUtils.isEmpty(phone)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                    break;
                }
                // The dialog reference is kept so that either callback can close it before showing
                // its result tip.
                final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                CwUserClient.getInstance().GetWechatBindCaptCha(phone, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        dialog.doDismiss();
                        TipDialog.show(WechatBindPhoneActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);
                        // Focus moves to the code field so the user can type the code just
                        // requested.
                        et_code.requestFocus();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dialog.doDismiss();
                        // The tip is the localized prefix, then the server text, then the error
                        // code in brackets, e.g. prefix + msg + "[1001]".
                        TipDialog.show(WechatBindPhoneActivity.this, getString(R.string.get_code_fail) + msg + "[" + code + "]", TipDialog.TYPE.ERROR).setTipTime(4000);
                    }
                });
                break;
            }
            case R.id.btn_ok: {
                String code = et_code.getText().toString();
                // The phone is checked before the code, so when both are empty only the phone tip
                // appears.
                if (TextUtils.isEmpty(phone)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                } else if (TextUtils.isEmpty(code)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone_code), TipDialog.TYPE.ERROR).setTipTime(3000);
                } else {
                    final TipDialog dialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                    CwUserClient.getInstance().wechatBindPhone(mWechatCode, phone, code, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            dialog.doDismiss();
                            // The bound phone is kept in memory for this process and in
                            // preferences for later launches, both before HomeActivity is started.
                            GlobalData.loginUserPhone = phone;
                            PreferencesStoreCw.SaveOwnerLoginPhoneNumber(WechatBindPhoneActivity.this, phone);
                            Intent intent = new Intent(WechatBindPhoneActivity.this, HomeActivity.class);
                            // HomeActivity receives this class's name under ARG_FROM as the screen
                            // the login came from.
                            intent.putExtra(HomeActivity.ARG_FROM, WechatBindPhoneActivity.class.getName());
                            ActivityUtils.startActivity(intent);
                            // Finishing removes the bind screen, so going back from HomeActivity
                            // does not return here.
                            finish();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            dialog.doDismiss();
                            TipDialog.show(WechatBindPhoneActivity.this, getString(R.string.bind_phone_fail) + msg + "[" + code + "]", TipDialog.TYPE.ERROR).setTipTime(3000);
                        }
                    });
                }
                break;
            }
        }
    }
}
