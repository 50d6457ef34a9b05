/*
 * Builds the account settings screen: a toolbar with a back button and two tappable rows, one for
 * changing the password and one for deleting the account. A tap on a row reaches onRootClick,
 * which either opens ModifyPasswordActivity or starts a chain of dialogs for deletion. The
 * deletion form asks CwUserClient for a verification code for the stored account, waits 60 seconds
 * before allowing another request, and then sends the password and code. On success it clears the
 * device lists and the login token, opens the login screen and finishes every other screen. The
 * countdown lives in a field, so every deletion form this activity opens shares it.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import deadline.statebutton.StateButton;

/**
 * Serves as its own listener for the toolbar back button (onClick) and for taps on settings rows
 * (onRootClick). Because one object handles many views, each handler tells them apart by view id
 * or view tag.
 */
public class UserSettingsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {

    /**
     * Log tag for the verification-code results and for the countdown guard message.
     */
    private static final String TAG = "UserSettingsList";

    /**
     * Container for the settings rows. onCreate adds them in display order: change password first,
     * then account deletion.
     */
    @BindView(R.id.id_add_item_root)
    LinearLayout add_item_root;

    /**
     * The back button draws a glyph from the icon font instead of an image, so mIconfont must be
     * applied before its text is set.
     */
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    /**
     * Gets the icon font here but no text and no click listener.
     */
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    /**
     * Spinner shown while the deletion request is pending. Each submit handler shows it first and
     * hides it on the empty-input path and in both server callbacks.
     */
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    /**
     * Loaded once in onCreate and shared by both toolbar buttons.
     */
    Typeface mIconfont;

    /**
     * Phone number read from PreferencesStoreCw in onCreate. The deletion code is requested for
     * this number, while the change-password row passes GlobalData.loginUserPhone instead.
     */
    private String account;

    /**
     * Seconds left before another deletion code may be requested. Zero allows a request; a
     * successful request sets it to 60 and the countdown Runnable lowers it back to zero. As a
     * field it outlives any one dialog, so closing and reopening the form during the countdown
     * still blocks a new request.
     */
    int mGetCodeLimitSecond = 0;

    /**
     * Sets the layout, binds views, styles the toolbar, adds the two settings rows and caches the
     * account used by the deletion flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind. Binding looks up the annotated ids in
        // the inflated view tree, and the fields stay null until then.
        setContentView(R.layout.activity_tools_list);

        // Tints the status bar with the toolbar colour, then switches it to light mode so its
        // icons stay readable on that background.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // From this call on, the @BindView fields refer to the views in activity_tools_list. Every
        // line below that touches them depends on this order.
        ButterKnife.bind(this);

        // Icon font from assets. The toolbar buttons use it to draw glyphs from string resources
        // such as icon_back.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);

        // The title is a literal string here, not a string resource.
        toolbar_title.setText("个人中心");

        // Only the left button gets this listener, which is why onClick checks just that id.
        main_toolbar_iv_left.setOnClickListener(this);

        // The number passed last to setOnRootClickListener is what onRootClick switches on. This
        // row uses 1, which opens the change-password screen.
        SettingsItem ResetPwd = new SettingsItem(this)
                .initMine(R.drawable.settings_feedback, getResources().getString(R.string.modify_pwd), "", true)
                .setRootPaddingTopBottom(10,10)
                .setLeftIconSize(26,26)
                .setTextContentSize(16)
                .setDividerBottomHeight(0)
                .setOnRootClickListener(this,1);
        // Added first, so it appears above the deletion row.
        add_item_root.addView(ResetPwd);

        // Registered with number 2, which sends taps to the account deletion branch of
        // onRootClick.
        SettingsItem unregister = new SettingsItem(UserSettingsListActivity.this)
                .initMine(R.drawable.settings_pwd, getResources().getString(R.string.unregister_account), "", true)
                .setRootPaddingTopBottom(10,10)
                .setLeftIconSize(26,26)
                .setTextContentSize(16)
                .setDividerBottomHeight(0)
                .setOnRootClickListener(this,2);
        add_item_root.addView(unregister);

        // Read once. If the stored number changes while this screen is open, the deletion code is
        // still requested for the value cached here.
        account = PreferencesStoreCw.GetOwnerLoginPhoneNumber(this);

    }




    /**
     * Handles toolbar clicks. The back button only finishes this screen, which returns to whatever
     * started it.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if (viewID == R.id.main_toolbar_iv_left) {
            // Ends this activity. Nothing is saved first, because the screen holds no edits of its
            // own.
            finish();
        }
    }

    /**
     * Adds nothing beyond the base class. The rows are built once in onCreate and are not rebuilt
     * on each start.
     */
    @Override
    protected void onStart() {

        super.onStart();

    }


    /**
     * Adds no cleanup beyond the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Dispatches a row tap by the number on the tapped view. Case 1 starts the change-password
     * screen with the login phone number, and case 2 starts the deletion dialogs. Any other number
     * matches no case and does nothing.
     */
    @Override
    public void onRootClick(View view) {
        // The tag must be an Integer, because the cast unboxes it. A view with no tag, or with a
        // tag of another type, would throw here.
        int tag = (int) view.getTag();
        switch (tag){
            case 1:
                // Passes GlobalData.loginUserPhone, not the cached account field, under the key
                // ARG_MOBILE_PHONE.
                Intent resetPwd = new Intent(UserSettingsListActivity.this,ModifyPasswordActivity.class);
                resetPwd.putExtra("ARG_MOBILE_PHONE", GlobalData.loginUserPhone);
                ActivityUtils.startActivity(resetPwd);
                break;

            case 2:
                String openId = PreferencesStore.getLoginbackInfo(P2PApplication.getInstance()).getOpenId;

                // First confirmation: the deletion warning with OK and cancel buttons. Only OK
                // continues, and what follows depends on HomeDeviceListAdapter2.isBuyCloud.
                TipDialogs.showQuestionDialog(this, getString(R.string.warn),
                        getString(R.string.tip_unregister_account),
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // When isBuyCloud is true, the user must confirm a second warning
                                // (tip_cancellation_account) before the form appears. Otherwise
                                // the else branch opens the same form straight away. Both branches
                                // build the same form with the same handlers, so a change to one
                                // must be copied to the other.
                                if (HomeDeviceListAdapter2.isBuyCloud){
                                    TipDialogs.showQuestionDialog(UserSettingsListActivity.this, getString(R.string.warn),
                                            getString(R.string.tip_cancellation_account),
                                            getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                // Runs after the second warning is confirmed. The
                                                // dialog built here holds the password field, the
                                                // code field, the code button and the submit text.
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    //这里添加注销账号逻辑
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingsListActivity.this);
                                                    //2. 通过layoutInflater来生成View
                                                    View view = LayoutInflater.from(UserSettingsListActivity.this).inflate(R.layout.dialog_unregister_account, null);
                                                    //3. 设置Dialog显示的View对象
                                                    builder.setView(view);
                                                    //4. 显示对话框
                                                    builder.show();
                                                    // These ids belong to dialog_unregister_account, so
                                                    // they are looked up on the inflated view. The
                                                    // activity's own findViewById would not find them.
                                                    EditText et_pwd = view.findViewById(R.id.et_account_ungister_pwd);
                                                    EditText et_code = view.findViewById(R.id.et_ungister_code);
                                                    StateButton btn_get_ungister_code = view.findViewById(R.id.btn_get_ungister_code);
                                                    // Clicking tv_dialog_ok submits the unregister
                                                    // request.
                                                    TextView tvOk = view.findViewById(R.id.tv_dialog_ok);

                                                    // Requests a verification code for the account. The
                                                    // shared countdown guard runs first, so a tap within
                                                    // the 60 seconds after a successful request only
                                                    // logs and returns, without contacting the server.
                                                    btn_get_ungister_code.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            String strAuthCode = et_code.getText().toString();

                                                            // Nonzero means a countdown from an earlier
                                                            // successful request is still running, whichever
                                                            // form started it.
                                                            if (mGetCodeLimitSecond > 0) {
                                                                Log.w(TAG, "get phone code time limit");
                                                                return;
                                                            }

                                                            // Shows a wait dialog until the request answers.
                                                            WaitDialog.show(UserSettingsListActivity.this, getString(R.string.tip_waitting));

                                                            // Sends the account cached in onCreate. Success
                                                            // starts the countdown, and failure shows an error
                                                            // that depends on the code.
                                                            CwUserClient.getInstance().GetUnRegisterCaptCha(account, new CwUserClient.SubscriberListener() {
                                                                @Override
                                                                public void onSuccess(CwUserClient.CwResponse cwResponse) {
                                                                    Log.d(TAG, "success");//验证码倒计时
                                                                    // This is set before the first tick, so the guard
                                                                    // above blocks new requests at once. The button
                                                                    // itself stays enabled and unchanged until the
                                                                    // Runnable first runs one second later.
                                                                    mGetCodeLimitSecond = 60;
                                                                    // The countdown runs once per second on a Handler
                                                                    // tied to the current thread's Looper. Trace from
                                                                    // 60: the first run, at about 1 s, shows "59s" and
                                                                    // disables the button. The run that takes 1 to 0
                                                                    // shows "0s" and posts once more. That last run
                                                                    // finds 0, enables the button and restores the
                                                                    // get_code text, about 61 s after success.
                                                                    final Runnable r = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (mGetCodeLimitSecond > 0) {
                                                                                mGetCodeLimitSecond--;
                                                                                // Posts itself again before updating the button. The
                                                                                // chain continues only while the count was above
                                                                                // zero when the run began.
                                                                                new Handler().postDelayed(this, 1000);
                                                                                btn_get_ungister_code.setEnabled(false);
                                                                                btn_get_ungister_code.setText(mGetCodeLimitSecond + "s");
                                                                            } else {
                                                                                btn_get_ungister_code.setEnabled(true);
                                                                                btn_get_ungister_code.setText(R.string.get_code);
                                                                            }
                                                                        }
                                                                    };
                                                                    new Handler().postDelayed(r, 1000);

                                                                    // The success tip stays for two seconds. Focus then
                                                                    // moves to the code field so the user can type the
                                                                    // code they received.
                                                                    TipDialog.show(UserSettingsListActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);
                                                                    et_code.requestFocus();
                                                                }

                                                                @Override
                                                                public void onFail(int nErr, String strErrMsg) {
                                                                    // Every failure, known code or not, shows an error
                                                                    // TipDialog for four seconds.
                                                                    Log.d(TAG, "fail error:" + nErr);

                                                                    // Each failure code known here gets the
                                                                    // get_code_fail prefix plus a specific reason. Any
                                                                    // other code shows get_code_fail alone.
                                                                    if (nErr == 100101001) {
                                                                        // The message is the generic text followed by the
                                                                        // reason in square brackets. For example, 100101001
                                                                        // gives get_code_fail followed by the
                                                                        // tip_wrong_auth_code text in brackets.
                                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.tip_wrong_auth_code) + "]";

                                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                                    } else if (nErr == 100101002) {
                                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.register_err_wrong_captchar1) + "]";
                                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                                    } else if (nErr == 100101003) {
                                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.message_limit) + "]";
                                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                                    } else if (nErr == 100101004) {
                                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.get_code_fail_too_much) + "]";
                                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                                    } else {
                                                                        TipDialog.show(UserSettingsListActivity.this, getString(R.string.get_code_fail), TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });

                                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // The spinner is shown before validation. Because of
                                                            // that, the empty-field path and the server
                                                            // callbacks each have to hide it.
                                                            wait_spin_view.show();

                                                            // Both password and code must be non-empty.
                                                            // TextUtils.isEmpty checks only length, so a field
                                                            // holding just a space counts as filled and is sent
                                                            // as it is.
                                                            if (!TextUtils.isEmpty(et_pwd.getText()) && !TextUtils.isEmpty(et_code.getText())){
                                                                // Sends the password first and the code second. The
                                                                // account is not passed here, while the code request
                                                                // does send the cached account.
                                                                CwUserClient.getInstance().UnRegisterAccount(et_pwd.getText().toString(), et_code.getText().toString(), new CwUserClient.SubscriberListener() {
                                                                    @Override
                                                                    public void onSuccess(CwUserClient.CwResponse cwResponse) {
                                                                        // Hidden before the success dialog so the spinner
                                                                        // does not stay on screen behind it.
                                                                        wait_spin_view.hide();

                                                                        // The cleanup below runs only when the user presses
                                                                        // this dialog's button. setCanCancel(false) keeps
                                                                        // the dialog from being dismissed any other way.
                                                                        TipDialogs.showNormalInfoDialog(UserSettingsListActivity.this, getString(R.string.warn),
                                                                                getString(R.string.operation_success), new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                                        // DeviceManager is cleared inside a block
                                                                                        // synchronized on its lt_locker. It therefore cannot
                                                                                        // interleave with other code that synchronizes on
                                                                                        // the same object.
                                                                                        synchronized (DeviceManager.getInstance().lt_locker) {
                                                                                            DeviceManager.getInstance().clear();
                                                                                        }
                                                                                        // The LAN list is cleared too, so neither device
                                                                                        // list keeps entries from the deleted account.
                                                                                        LanDeviceManager.getInstance().lanDeviceList.clear();

                                                                                        //清除token
                                                                                        PreferencesStoreCw.SaveLoginToken(UserSettingsListActivity.this, "");
                                                                                        //跳转登陆页面
                                                                                        ActivityUtils.startActivity(UsernameLoginActivity.class);
                                                                                        // The login screen is not created yet, so this
                                                                                        // finishes every screen there is, this one included,
                                                                                        // and back navigation cannot return to the removed
                                                                                        // account.
                                                                                        ActivityUtils.finishAllActivities();
                                                                                    }
                                                                                }).setCanCancel(false);
                                                                    }

                                                                    @Override
                                                                    public void onFail(int nErr, String strErrMsg) {
                                                                        // On failure the spinner is hidden, and each known
                                                                        // code is mapped to cancellation_account_fail plus a
                                                                        // bracketed reason, shown for three seconds.
                                                                        wait_spin_view.hide();

                                                                            // Uses the same code-to-reason mapping as the code
                                                                            // request, plus 100102002, which adds
                                                                            // cancellation_fail_pwd_error. For example,
                                                                            // 100101003 shows cancellation_account_fail followed
                                                                            // by the message_limit text in brackets.
                                                                            if (nErr == 100101002) {
                                                                                String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.register_err_wrong_captchar1) + "]";
                                                                                TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                                            } else if (nErr == 100101001) {
                                                                                String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.tip_wrong_auth_code) + "]";
                                                                                TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                                            } else if (nErr == 100101003) {
                                                                                String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.message_limit) + "]";
                                                                                TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                                            } else if (nErr == 100101004) {
                                                                                String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.get_code_fail_too_much) + "]";
                                                                                TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                                            } else if (nErr == 100102002) {
                                                                                String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.cancellation_fail_pwd_error) + "]";
                                                                                TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                                            }

                                                                    }
                                                                });
                                                            }else {
                                                                // The input check failed, so no request is sent. The
                                                                // spinner is hidden at once and a short toast asks
                                                                // for both fields.
                                                                wait_spin_view.hide();
                                                                ToastUtils.showShort(getString(R.string.pwd_code_not_null));
                                                            }
                                                        }
                                                    });
                                                }
                                            },getString(R.string.cancel));
                            }else {
                                    // Reached when isBuyCloud is false. The form opens right after
                                    // the first confirmation, with no second warning.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingsListActivity.this);
                                    //2. 通过layoutInflater来生成View
                                    View view = LayoutInflater.from(UserSettingsListActivity.this).inflate(R.layout.dialog_unregister_account, null);
                                    //3. 设置Dialog显示的View对象
                                    builder.setView(view);
                                    //4. 显示对话框
                                    builder.show();
                                    // Looked up on the inflated dialog view, as in the other
                                    // branch.
                                    EditText et_pwd = view.findViewById(R.id.et_account_ungister_pwd);
                                    EditText et_code = view.findViewById(R.id.et_ungister_code);
                                    StateButton btn_get_ungister_code = view.findViewById(R.id.btn_get_ungister_code);
                                    // As in the other branch, clicking tv_dialog_ok submits
                                    // the form.
                                    TextView tvOk = view.findViewById(R.id.tv_dialog_ok);

                                    // Same guard and request as the other branch. Because
                                    // mGetCodeLimitSecond is shared, a countdown started from
                                    // either form blocks both.
                                    btn_get_ungister_code.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String strAuthCode = et_code.getText().toString();

                                            // Blocks while any countdown is still running,
                                            // whichever form started it.
                                            if (mGetCodeLimitSecond > 0) {
                                                Log.w(TAG, "get phone code time limit");
                                                return;
                                            }

                                            // Shows a wait dialog until the code request answers.
                                            WaitDialog.show(UserSettingsListActivity.this, getString(R.string.tip_waitting));

                                            // Sends the account cached in onCreate.
                                            CwUserClient.getInstance().GetUnRegisterCaptCha(account, new CwUserClient.SubscriberListener() {
                                                @Override
                                                public void onSuccess(CwUserClient.CwResponse cwResponse) {
                                                    Log.d(TAG, "success");//验证码倒计时
                                                    // Starts the 60-second window. It takes effect at
                                                    // once for the guard, and the button changes on the
                                                    // first tick.
                                                    mGetCodeLimitSecond = 60;
                                                    final Runnable r = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mGetCodeLimitSecond > 0) {
                                                                mGetCodeLimitSecond--;
                                                                // Posts itself again first, so the countdown
                                                                // continues only while the count was positive when
                                                                // this run began.
                                                                new Handler().postDelayed(this, 1000);
                                                                btn_get_ungister_code.setEnabled(false);
                                                                btn_get_ungister_code.setText(mGetCodeLimitSecond + "s");
                                                            } else {
                                                                btn_get_ungister_code.setEnabled(true);
                                                                btn_get_ungister_code.setText(R.string.get_code);
                                                            }
                                                        }
                                                    };
                                                    // The first tick comes one second after success.
                                                    // Until then the button still shows get_code, but
                                                    // the guard already blocks taps.
                                                    new Handler().postDelayed(r, 1000);

                                                    // Two-second success tip, then focus moves to the
                                                    // code field.
                                                    TipDialog.show(UserSettingsListActivity.this, R.string.get_code_success, TipDialog.TYPE.SUCCESS).setTipTime(2000);
                                                    et_code.requestFocus();
                                                }

                                                @Override
                                                public void onFail(int nErr, String strErrMsg) {
                                                    // Every failure shows a four-second error tip. Known
                                                    // codes add their reason in brackets after
                                                    // get_code_fail.
                                                    Log.d(TAG, "fail error:" + nErr);

                                                    // Failure codes outside this list show
                                                    // get_code_fail alone.
                                                    if (nErr == 100101001) {
                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.tip_wrong_auth_code) + "]";

                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                    } else if (nErr == 100101002) {
                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.register_err_wrong_captchar1) + "]";
                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                    } else if (nErr == 100101003) {
                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.message_limit) + "]";
                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                    } else if (nErr == 100101004) {
                                                        String strErr = getString(R.string.get_code_fail) + "[" + getString(R.string.get_code_fail_too_much) + "]";
                                                        TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                    } else {
                                                        TipDialog.show(UserSettingsListActivity.this, getString(R.string.get_code_fail), TipDialog.TYPE.ERROR).setTipTime(4000).setTip(R.drawable.fail);
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    // Submit handler, identical to the other branch: show the
                                    // spinner, check both fields, then send password and code.
                                    tvOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            wait_spin_view.show();

                                            // Same rule as before: both fields need at least one
                                            // character, and whitespace is not trimmed.
                                            if (!TextUtils.isEmpty(et_pwd.getText()) && !TextUtils.isEmpty(et_code.getText())){
                                                CwUserClient.getInstance().UnRegisterAccount(et_pwd.getText().toString(), et_code.getText().toString(), new CwUserClient.SubscriberListener() {
                                                    @Override
                                                    public void onSuccess(CwUserClient.CwResponse cwResponse) {
                                                        // Hidden before the success dialog so only the
                                                        // dialog remains on screen.
                                                        wait_spin_view.hide();

                                                        TipDialogs.showNormalInfoDialog(UserSettingsListActivity.this, getString(R.string.warn),
                                                                getString(R.string.operation_success), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        // Same cleanup order as the other branch: device
                                                                        // lists, then the emptied token, then the login
                                                                        // screen, then finishing every activity.
                                                                        synchronized (DeviceManager.getInstance().lt_locker) {
                                                                            DeviceManager.getInstance().clear();
                                                                        }
                                                                        LanDeviceManager.getInstance().lanDeviceList.clear();

                                                                        //清除token
                                                                        PreferencesStoreCw.SaveLoginToken(UserSettingsListActivity.this, "");
                                                                        //跳转登陆页面
                                                                        ActivityUtils.startActivity(UsernameLoginActivity.class);
                                                                        // The login activity is not created yet, so every
                                                                        // screen there is finishes, this one included.
                                                                        ActivityUtils.finishAllActivities();
                                                                    }
                                                                }).setCanCancel(false);
                                                    }

                                                    @Override
                                                    public void onFail(int nErr, String strErrMsg) {
                                                        // Same mapping as the other branch: each known code
                                                        // gets cancellation_account_fail plus a bracketed
                                                        // reason, shown for three seconds.
                                                        wait_spin_view.hide();

                                                        if (nErr == 100101002) {
                                                            String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.register_err_wrong_captchar1) + "]";
                                                            TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                        } else if (nErr == 100101001) {
                                                            String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.tip_wrong_auth_code) + "]";
                                                            TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                        } else if (nErr == 100101003) {
                                                            String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.message_limit) + "]";
                                                            TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                        } else if (nErr == 100101004) {
                                                            String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.get_code_fail_too_much) + "]";
                                                            TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                        }else if (nErr == 100102002) {
                                                            String strErr = getString(R.string.cancellation_account_fail) + "[" + getString(R.string.cancellation_fail_pwd_error) + "]";
                                                            TipDialog.show(UserSettingsListActivity.this, strErr, TipDialog.TYPE.ERROR).setTipTime(3000).setTip(R.drawable.fail);
                                                        }

                                                    }
                                                });
                                            }else {
                                                // Nothing was sent, so the spinner is hidden here
                                                // and a toast asks for both fields.
                                                wait_spin_view.hide();
                                                ToastUtils.showShort(getString(R.string.pwd_code_not_null));
                                            }
                                        }
                                    });
                                }
                            }
                        },getString(R.string.cancel));
                // onRootClick returns as soon as the first dialog is shown. The rest of the
                // deletion flow runs later from dialog and network callbacks.
                break;
        }
    }
}
