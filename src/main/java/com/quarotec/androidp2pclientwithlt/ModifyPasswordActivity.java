/*
 * Lets a user reset the account password with a phone verification code. The phone number comes in
 * through an intent extra. A code request starts a 60-second countdown on its button, and the
 * submit button sends the phone, code and new password to CwUserClient. A text watcher checks the
 * two password rules on every edit and enables submit only when the stricter rule passes. A
 * successful change logs the user out and returns to the username login screen; when opened from
 * the weak-password check, back navigation goes to the default login activity instead of just
 * closing.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPasswordActivity";
    /**
     * Icon font loaded from assets, so the toolbar buttons render glyphs from string resources
     * such as icon_back.
     */
    Typeface mIconfont;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.et_new_pwd)
    EditText et_new_pwd;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_phone_code)
    EditText et_phone_code;
    @BindView(R.id.btn_get_phone_code)
    StateButton btn_get_phone_code;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    @BindView(R.id.pwd_limit_1)
    ResizableImageView pwd_limit_1;
    @BindView(R.id.pwd_limit_2)
    ResizableImageView pwd_limit_2;

    /**
     * Seconds left before another code request is accepted; 0 means a request is allowed. It is
     * set to 60 only when a request succeeds, then counted down by a runnable that reposts itself.
     */
    int mGetCodeLimitSecond = 0;


    public static final String ARG_MOBILE_PHONE = "ARG_MOBILE_PHONE";
    public static final String ARG_FROM_WEEK_PWD = "ARG_FROM_WEEK_PWD";
    /**
     * Read from the ARG_FROM_WEEK_PWD extra. When true, both the toolbar back button and the back
     * key go to ExtraFunction.StartDefaultLoginActivity instead of finish().
     */
    boolean mIsFromWeakPwdCheck = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Binding must happen before any of the @BindView fields above are used.
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        // Paired with unregister in onDestroy; the Event method at the end gives this class the
        // @Subscribe method EventBus needs in order to register it.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.modify_pwd);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_get_phone_code.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        Intent intent = getIntent();
        et_phone.setText(intent.getStringExtra(ARG_MOBILE_PHONE));
        mIsFromWeakPwdCheck = intent.getBooleanExtra(ARG_FROM_WEEK_PWD, false);

        et_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // First rule: 8 to 64 characters, using only digits, letters and underscore. For
                // example, "abcdefgh" passes and "abc-1234" fails.
                boolean limit1 = RegexUtils.isMatch("^[0-9a-zA-Z_]{8,64}$", editable.toString());
                // Second rule adds lookaheads that reject text made only of digits, only of
                // letters or only of underscores. "abcdefgh" fails here while "abcd1234" and
                // "abc_1234" pass; "1234567" fails both rules on length.
                boolean limit2 = RegexUtils.isMatch("^(?![0-9]+$)(?![a-zA-Z]+$)(?![A-Za-z]+$)(?![_]+$)[0-9_A-Za-z]{8,64}$", editable.toString());
                pwd_limit_1.setImageResource(limit1 ? R.drawable.checked  : R.drawable.checked_grey);
                pwd_limit_2.setImageResource(limit2 ? R.drawable.checked  : R.drawable.checked_grey);

                // Only the stricter rule controls the button, and the btn_ok handler repeats the
                // same regex check before submitting.
                btn_ok.setEnabled(limit2);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && mIsFromWeakPwdCheck)//如果是按下是返回键,则加入拦截事件.
        {
            ExtraFunction.StartDefaultLoginActivity(this);
            // Returns without calling super, so the superclass handling of this back press does
            // not run.
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left: {
                if (mIsFromWeakPwdCheck) {
                    ExtraFunction.StartDefaultLoginActivity(this);
                }
                else {
                    finish();
                }
            }
                break;
            case R.id.btn_get_phone_code: {
                String phone = et_phone.getText().toString();
                // While the countdown is running, a click only logs a warning and leaves the
                // switch.
                if (mGetCodeLimitSecond > 0) {
                    Log.w(TAG, "get phone code time limit");
                    break;
                }

                // The wait dialog handle is kept so that onFail can dismiss it.
                TipDialog dialog = WaitDialog.show(ModifyPasswordActivity.this, getString(R.string.tip_waitting));
                CwUserClient.getInstance().GetModifyCaptCha(phone, new CwUserClient.SubscriberListener() {
                    @Override
                    public void onSuccess(CwUserClient.CwResponse response) {
                        Log.d(TAG, "success");
                        mGetCodeLimitSecond = 60;
                        // Countdown trace: the first tick turns 60 into 59 and shows "59s". Each
                        // tick reposts after 1000 ms, so the label reaches "0s" after 59 seconds.
                        // The next tick re-enables the button with the get_code text, and at that
                        // point the click guard also passes.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mGetCodeLimitSecond > 0) {
                                    mGetCodeLimitSecond--;
                                    new Handler().postDelayed(this, 1000);

                                    btn_get_phone_code.setEnabled(false);
                                    btn_get_phone_code.setText(mGetCodeLimitSecond + "s");
                                } else {
                                    btn_get_phone_code.setEnabled(true);
                                    btn_get_phone_code.setText(R.string.get_code);
                                }
                            }
                        };
                        // A delay of 0 runs the first tick right away, so the button is disabled
                        // as soon as the success callback posts it.
                        new Handler().postDelayed(runnable, 0);
                        TipDialog.show(ModifyPasswordActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);

                        // Moves focus to the code field, ready for the code the user is about to
                        // receive.
                        et_phone_code.requestFocus();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.d(TAG, "fail error:" + code);
                        dialog.doDismiss();
                        // Each of these four server codes picks its own error string and shows it
                        // for 4000 ms; any other code only dismisses the wait dialog.
                        if (code == 100101001) {
                            String tip = ModifyPasswordActivity.this.getString(R.string.tip_wrong_auth_code);
                            TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                        } else if (code == 100101002) {
                            String tip = ModifyPasswordActivity.this.getString(R.string.register_err_wrong_captchar1);
                            TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                        } else if (code == 100101003) {
                            String tip = ModifyPasswordActivity.this.getString(R.string.message_limit);
                            TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);

                        } else if (code == 100101004) {
                            String tip = ModifyPasswordActivity.this.getString(R.string.get_code_fail_too_much);
                            TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                        }
                    }
                });
            }
            break;
            case R.id.btn_ok: {
                String phone = et_phone.getText().toString();
                String phoneCode = et_phone_code.getText().toString();
                String newPwd = et_new_pwd.getText().toString();

                // The checks run in order, so only the first empty field is reported and nothing
                // is sent.
                if (TextUtils.isEmpty(phone)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                }
                else if (TextUtils.isEmpty(phoneCode)) {
                    TipDialog.show(this, getString(R.string.tip_input_phone_code), TipDialog.TYPE.ERROR).setTipTime(3000);
                }
                else if (TextUtils.isEmpty(newPwd)) {
                    TipDialog.show(this, getString(R.string.tip_input_new_pwd), TipDialog.TYPE.ERROR).setTipTime(3000);
                }
                else if (!RegexUtils.isMatch("^(?![0-9]+$)(?![a-zA-Z]+$)(?![A-Za-z]+$)(?![_]+$)[0-9_A-Za-z]{8,64}$", newPwd)) {
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.password_err));
                }
                else {
                    WaitDialog.show(ModifyPasswordActivity.this, getString(R.string.tip_waitting));
                    CwUserClient.getInstance().modifyPwd(phone, phoneCode, newPwd, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            TipDialog.show(ModifyPasswordActivity.this, R.string.tip_modify_pwd_success, TipDialog.TYPE.SUCCESS)
                                    .setTipTime(2000);
                            // Logout is delayed 3000 ms so the 2000 ms success tip can finish
                            // first.
                            new Handler().postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    // The device list is cleared while holding the manager's
                                    // lt_locker monitor; the LAN list below is cleared without any
                                    // lock.
                                    synchronized (DeviceManager.getInstance().lt_locker) {
                                        DeviceManager.getInstance().clear();
                                    }
                                    LanDeviceManager.getInstance().lanDeviceList.clear();

                                    //退出登陆
                                    PreferencesStoreCw.SaveLoginToken(ModifyPasswordActivity.this, "");
                                    // The token is cleared before the event is posted, so any
                                    // handler of LOG_OUT_RIGHT_NOW already finds no saved login.
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LOG_OUT_RIGHT_NOW, 0));

                                    //返回到登录界面
                                    ActivityUtils.startActivity(UsernameLoginActivity.class);
                                    // The login screen is started first, so that it is the newest
                                    // activity kept when all the others are finished.
                                    ActivityUtils.finishAllActivitiesExceptNewest();
                                }
                            } , 3000);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            String tip = ModifyPasswordActivity.this.getString(R.string.tip_modify_pwd_fail);
                            // Builds the error text from the generic failure string. For a code
                            // other than 11119, such as msg "timeout" with code 500, the text
                            // becomes the failure string followed by "timeout[500]".
                            if (code == 11119) {
                                tip += ModifyPasswordActivity.this.getString(R.string.register_err_wrong_captchar);
                                TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(3000);
                            } else {
                                tip += msg;
                                tip += "[" + code + "]";
                                TipDialog.show(ModifyPasswordActivity.this, tip, TipDialog.TYPE.ERROR).setTipTime(3000);
                            }
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Only the default case exists, so every message is ignored; the method is there to
        // satisfy EventBus registration.
        switch (msg._msg_type) {
            default:
                break;
        }
    }
}
