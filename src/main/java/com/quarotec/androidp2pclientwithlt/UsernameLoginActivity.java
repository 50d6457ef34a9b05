/*
 * Shows the account login screen and keeps the account region, its static globals and the visible
 * controls in step. onCreate picks a layout from the custom-type flags and sends every clickable
 * view to the single onClick switch. It also registers with EventBus and may open a first-run
 * agreement dialog. onResume then applies the stored or locale-derived region to static fields
 * (account domain, area, China flag) that later clicks read, such as the login email check and the
 * protocol URLs. Account login calls CwUserClient directly, while the WeChat authorization code
 * comes back as an EventBus event handled in Event.
 */
package com.quarotec.androidp2pclientwithlt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.androidp2pclientwithlt.utils.Validator;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for all of its own views and popup rows, and as the popup's dismiss
 * listener so the dimmed window can be restored.
 */
public class UsernameLoginActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener{
    private static final String TAG = "UsernameLoginActivity";
    ResizableImageView pwd_eye;
    /**
     * Tracks whether the password is shown in plain text; each eye tap flips it, and the eye icon
     * and the transformation method follow it.
     */
    boolean mPwdVisible = false;
    /**
     * Gate for both account login and WeChat login. Only the agreement checkbox handler changes
     * it, and it starts false to match the checkbox being unchecked in onCreate.
     */
    boolean mSelectAgreement = false;

    EditText et_username, et_password;
    StateButton btn_login;
    TextView tv_pwd_forget, tv_register, btn_register_bottom, tv_user_agreement, tv_privacy, tv_select_country, tv_title, tv_login_message;
    ImageView log_with_wechat, log_with_local;

    RelativeLayout toolbar_normal;

    PermissionsUtil permissionsUtil;
    public static final int ACCESS_COARSE_LOCATION = 2;
    Button main_toolbar_iv_left , main_toolbar_iv_right, btn_confirm;
    TextView toolbar_title;

    CheckBox cb_agreement_privacy;
    LinearLayout ll_agreement, select_country;

    private Button bt_open;

    /**
     * Built once in onCreate around the inflated dialog_general view and reused by both region
     * confirmations. Each confirmation rewrites its texts and replaces the confirm button's
     * listener before the user can tap it.
     */
    private Dialog mDialog;
    View view;

    /**
     * Recreated on every openPopupWindow call. The region confirm handlers and the cancel row
     * dismiss it through this field, so they expect the popup to have been opened first.
     */
    private PopupWindow popupWindow;
    /**
     * Used as the popup's y offset from the bottom. Nothing in this class assigns it, so the
     * offset is its default of 0.
     */
    private int navigationHeight;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three layouts must define log_with_local and the other ids looked up below, because
        // each findViewById result is used without a null check.
        if (2 == P2PDefines.APP_CUSTOM_TYPE_FN) {
            setContentView(R.layout.activity_username_login_fncaihong);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
        } else if (2 == P2PDefines.APP_CUSTOM_TYPE_GW) {
            setContentView(R.layout.activity_username_login_greatwall);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
        } else {
            setContentView(R.layout.activity_username_login);
            log_with_local = findViewById(R.id.log_with_local);
            log_with_local.setOnClickListener(this);
        }


        toolbar_normal = this.findViewById(R.id.id_toolbar_normal);
        main_toolbar_iv_left = this.findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_right = this.findViewById(R.id.main_toolbar_iv_right);
        toolbar_title = this.findViewById(R.id.toolbar_title);

        
        et_username = this.findViewById(R.id.et_username);
        et_password = this.findViewById(R.id.et_password);
        tv_pwd_forget = this.findViewById(R.id.tv_pwd_forget);
        tv_register = this.findViewById(R.id.tv_register);
        pwd_eye = this.findViewById(R.id.pwd_eye);
        btn_login = this.findViewById(R.id.btn_login);
        log_with_wechat = this.findViewById(R.id.log_with_wechat);
        tv_user_agreement = this.findViewById(R.id.tv_user_agreement);
        tv_privacy = this.findViewById(R.id.tv_privacy);
        ll_agreement = this.findViewById(R.id.ll_agreement);
        cb_agreement_privacy = this.findViewById(R.id.cb_agreement_privacy);
        btn_register_bottom = this.findViewById(R.id.btn_register_bottom);

        select_country = this.findViewById(R.id.select_country);
        tv_select_country = this.findViewById(R.id.tv_select_country);


        // Colors the status bar with the toolbar background and switches it to light mode so that
        // dark status icons stay readable on it.
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);
        // Pairs with the unregister call in onDestroy. Without registering here, the WeChat
        // authorization result and network events would never reach Event.
        EventBus.getDefault().register(this);

        toolbar_title.setText(R.string.login);
        // The text-style help and local-connection toolbar buttons are set up only when neither
        // custom-type flag equals 2. The FN and GW layouts offer local connection through
        // log_with_local instead.
        if (2 != P2PDefines.APP_CUSTOM_TYPE_FN && 2 != P2PDefines.APP_CUSTOM_TYPE_GW) {
            main_toolbar_iv_left.setText(R.string.help_page);
            main_toolbar_iv_left.setTextColor(this.getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);//单位SP
            main_toolbar_iv_left.setOnClickListener(this);

            main_toolbar_iv_right.setText(R.string.local_connection);
            main_toolbar_iv_right.setTextColor(this.getResources().getColor(R.color.ac18_welcome_color));
            main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);//单位SP
            main_toolbar_iv_right.setOnClickListener(this);
        }


        btn_login.setOnClickListener(this);

        log_with_wechat.setOnClickListener(this);

        btn_register_bottom.setOnClickListener(this);

        tv_register.setOnClickListener(this);

        tv_pwd_forget.setOnClickListener(this);

        pwd_eye.setOnClickListener(this);

        cb_agreement_privacy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);

        select_country.setOnClickListener(this);

        // The general dialog is inflated once with a transparent window background and made
        // non-cancelable. This means the region prompt can only be closed through its confirm
        // button.
        view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
        mDialog = new Dialog(this);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // Starting unchecked keeps the box in line with mSelectAgreement being false, so the user
        // must tick it each time this activity is created.
        cb_agreement_privacy.setChecked(false);

        // When this flag is off, the WeChat button starts hidden. onResume runs after onCreate and
        // sets it visible again whenever the region resolves to the mainland value.
        if (!P2PDefines.CwWeChatLoginEnable) {
            log_with_wechat.setVisibility(View.GONE);
        }

        // Runs last, after all views are bound, because the agreement dialog it may show needs
        // this activity's window and strings.
        judgeAppFirstLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the saved region on every resume. A region picked in the popup, or derived from
        // the system locale on an earlier run, is therefore applied again whenever the screen
        // returns.
        String area = PreferencesStore.getArea(P2PApplication.getInstance()).getArea;
        //非空，设置过地区
        if (!TextUtils.isEmpty(area)) {
            // A stored mainland value selects the mainland account domain, allows phone or email
            // in the username hint, shows WeChat login and sets both China flags. Any other
            // non-empty value selects the international domain and limits login to email.
            if (area.equals("中国大陆")) {
                GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
                AppStatic.OWNER_ACCOUNT_DOMAIN = "https://cn.account.example";
                AppStatic.APP_AREA = AppStatic.APP_AREA_CN;
                et_username.setHint(R.string.login_phone_email);
                tv_select_country.setText(getString(R.string.earth_cn));
                log_with_wechat.setVisibility(View.VISIBLE);
                GlobalData.initIotCountry = true;
            } else {
                AppStatic.OWNER_ACCOUNT_DOMAIN = "https://intl.account.example";
                AppStatic.APP_AREA = AppStatic.APP_AREA_OTHER;
                GlobalData.IS_INTERNATIONAL_OR_CHINA = false;
                et_username.setHint(R.string.only_email);
                tv_select_country.setText(getString(R.string.earth_other));
                log_with_wechat.setVisibility(View.GONE);
                GlobalData.initIotCountry = false;
            }
        } else {
            //未设置过地区时按手机当前地区选择
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Only reached when no region was ever saved. The system locale decides the region
                // once, and the chosen value is written to preferences so later resumes take the
                // stored branch above.
                LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                for(int i=0;i<localeListCompat.size();i++){
                    Log.d(TAG, "onCreate:获取手机当前地区1111"+localeListCompat.get(0).getLanguage()+"-"+localeListCompat.get(0).getCountry());
                    // Every pass of the loop tests element 0, the device's first locale. For a
                    // first locale with country CN the mainland branch runs and saves the mainland
                    // value, and any other country saves the other-region value.
                    if(localeListCompat.get(0).getCountry().equals("CN")){//当前手机地区
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://cn.account.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_CN;
                        tv_select_country.setText(getString(R.string.earth_cn));
                        PreferencesStore.AreaInfoConfig areaInfoConfig = new PreferencesStore.AreaInfoConfig();
                        areaInfoConfig.getArea = "中国大陆";
                        PreferencesStore.setArea(this, areaInfoConfig);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
                        et_username.setHint(R.string.login_phone_email);
                        log_with_wechat.setVisibility(View.VISIBLE);
                        GlobalData.initIotCountry = true;
                    }else{
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://intl.account.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_OTHER;
                        tv_select_country.setText(getString(R.string.earth_other));
                        PreferencesStore.AreaInfoConfig areaInfoConfig = new PreferencesStore.AreaInfoConfig();
                        areaInfoConfig.getArea = "其他地区";
                        PreferencesStore.setArea(this, areaInfoConfig);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = false;
                        et_username.setHint(R.string.only_email);
                        log_with_wechat.setVisibility(View.GONE);
                        GlobalData.initIotCountry = false;
                    }
                }
            }
        }
        // Re-initializes the IoT helper on each resume, after the region flags above are set, so
        // that it starts with the current initIotCountry value.
        new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 判断app是否第一次运行
     */
    private void judgeAppFirstLogin(){
        // Reads the first-start flag with a default of false. A fresh install therefore always
        // gets the agreement dialog, and the agree button is the only path that stores true.
        MyAppFirstLoginPreferences.SharedPreferencesUtil permission_preferences = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(this);
        Boolean is_first_start = (Boolean) permission_preferences.getData("is_first_start",false);
        if (!is_first_start) {
            // Picks which app name appears in the welcome text from the custom-type flags. When
            // neither the FN flag nor the AC18PRO flag equals 2, the GW name is used.
            if (2 == P2PDefines.APP_CUSTOM_TYPE_FN) {
                differentAppDialog(getString(R.string.app_name_chy),permission_preferences);
            } else if (2 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
                differentAppDialog(getString(R.string.app_name_pro),permission_preferences);
            } else {
                differentAppDialog(getString(R.string.app_name_gw),permission_preferences);
            }
        }
    }

    private AgreementDialog dialog;

    public void differentAppDialog(String app_name,MyAppFirstLoginPreferences.SharedPreferencesUtil permission_preferences){
        // The dialog body is built by generateSp, so the user-agreement and privacy phrases inside
        // it become tappable links to their pages.
        dialog = new AgreementDialog(this, generateSp(getString(R.string.login_welcome_use) + app_name + getString(R.string.login_privacy_remind)), null, getString(R.string.login_user_privacy))
                .setBtName(getString(R.string.login_user_privacy_agree), getString(R.string.login_user_privacy_disagree))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_dialog_ok:
                                // Storing true stops the dialog from showing on the next launch.
                                // Disagreeing stores false and closes this activity, so the dialog
                                // returns the next time it opens.
                                permission_preferences.saveData("is_first_start",true);
                                break;
                            case R.id.tv_dialog_no:
                                permission_preferences.saveData("is_first_start",false);
                                UsernameLoginActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
        // Made non-cancelable so that back presses and outside taps cannot dismiss it; the user
        // has to choose one of the two buttons.
        dialog.setCancelable(false);
        Display d = UsernameLoginActivity.this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sizes the dialog from the default display after show(), once its window exists. On a
        // 1080 by 2340 display the height becomes (int)(2340 × 0.6) = 1404 and the width
        // (int)(1080 × 0.9) = 972.
        p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);     //设置生效
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventBus from delivering events to an activity that has already
        // been destroyed.
        EventBus.getDefault().unregister(this);
    }
    //用户协议和隐私政策字体点击事件
    private SpannableString generateSp (String str) {
        String userText = getString(R.string.login_user);
        String privacyText = getString(R.string.login_privacy);

        SpannableString spannableString = new SpannableString(str);
        int start = 0;
        int index = 0;
        // Each match covers [index, index + length), and the next search starts at the end of that
        // match. If the phrase sits at positions 5 and 30 with length 4, spans cover 5–9 and
        // 30–34, and the loop ends once indexOf returns -1.
        while (index > -1) {
            index = str.indexOf(userText ,start);
            if (index > -1) {
                start = index + userText.length();
                spannableString.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0),
                        getResources().getColor(R.color.btn_red2_pressed),
                        getResources().getColor(R.color.colorWhite),
                        getResources().getColor(R.color.colorWhite)) {
                    @Override
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                        // The URL is built at tap time from AppStatic.OWNER_ACCOUNT_DOMAIN, so it
                        // follows any region change made after the dialog was created.
                        String url = AppStatic.OWNER_ACCOUNT_DOMAIN + "/h5mall/protocol/userProtocol/6cc9df0bb134e0e540dd4b3514fdf108.html";
                        intent.putExtra("ARG_URL", url);
                        intent.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                        ActivityUtils.startActivity(intent);
                    }
                }, index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        int privacyStart = 0;
        int privacyIndex = 0;
        // Same scan as the user-agreement loop, but with its own start and index variables, so
        // privacy spans are found across the whole string regardless of where the user phrase
        // matched.
        while (privacyIndex > -1) {
            privacyIndex = str.indexOf(privacyText ,privacyStart);
            if (privacyIndex > -1) {
                privacyStart = privacyIndex + privacyText.length();
                spannableString.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0),
                        getResources().getColor(R.color.btn_red2_pressed),
                        getResources().getColor(R.color.colorWhite),
                        getResources().getColor(R.color.colorWhite)) {
                    @Override
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                        String url = AppStatic.OWNER_ACCOUNT_DOMAIN + "/h5mall/protocol/userPrivacy/6cc9df0bb134e0e540dd4b3514fdf108.html";
                        Log.d(TAG, "onSpanClick:隐私政策地址："+url);
                        intent.putExtra("ARG_URL", url);
                        intent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                        ActivityUtils.startActivity(intent);
                    }
                }, privacyIndex, privacyStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public void onClick(View v) {

        // A single switch handles the screen's own views and the popup rows registered in
        // setOnPopupViewClick; ids that are not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                Intent intent = new Intent(UsernameLoginActivity.this, HelpPageWebViewActivity.class);
                ActivityUtils.startActivity(intent);
                break;
            case R.id.main_toolbar_iv_right:
            case R.id.log_with_local:
                // Both the toolbar local-connection button and log_with_local mark the agreement
                // as accepted before opening the local camera tip, without requiring the checkbox.
                GlobalData.isAgreementOk = true;
                ActivityUtils.startActivity(LocalCamConnectionTipActivity.class);
                break;
            case R.id.pwd_eye:
                mPwdVisible = !mPwdVisible;
                // The text length is saved so the cursor can be placed back at the end of the
                // password once the transformation method has been swapped.
                int index = et_password.length();
                if (mPwdVisible) {
                    Log.d(TAG, "show pwd");
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_visible);
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_eye.setImageResource(R.drawable.eye_invisible);
                }
                et_password.setSelection(index);
                break;
            case R.id.btn_login:
                String userName = et_username.getText().toString();
                String password = et_password.getText().toString();
                et_username.setFocusable(true);
                et_password.setFocusable(true);
                et_username.setHintTextColor(getResources().getColor(R.color.blue_0));
                et_password.setHintTextColor(getResources().getColor(R.color.blue_0));
               
                // The empty checks run before the region check, so an empty username or password
                // always shows its own error tip first and returns.
                if (TextUtils.isEmpty(userName)) {
                    TipDialog.show(UsernameLoginActivity.this, getString(R.string.tip_input_phone), TipDialog.TYPE.ERROR).setTipTime(3000);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    TipDialog.show(UsernameLoginActivity.this, getString(R.string.tip_input_pwd), TipDialog.TYPE.ERROR).setTipTime(3000);
                    return;
                }

                // Outside the mainland region only email usernames are accepted. In the mainland
                // region any non-empty username is passed to the server unchanged.
                if (!GlobalData.IS_INTERNATIONAL_OR_CHINA) {  //国内国际
                    if (!Validator.isEmail(userName)) {  //国际
                        ToastUtils.showShort(getString(R.string.email_login));
                        return;
                    }
                }

                // Accepts 8 to 64 characters drawn from digits, letters and underscore, and
                // rejects strings made only of digits, only of letters or only of underscores.
                // "abc_1234" matches, while "abcdefgh" and "12345678" do not.
                String passwordRegex = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![A-Za-z]+$)(?![_]+$)[0-9_A-Za-z]{8,64}$";
                boolean matches = RegexUtils.isMatch(passwordRegex, password);
                // The match result only sets the weak-password flag and does not stop login. For
                // "12345678" the login request still goes out, with isPasswordWeak set to true.
                GlobalData.isPasswordWeak = !matches;

                if (mSelectAgreement) {
                    final TipDialog waitDialog = WaitDialog.show(this, getString(R.string.tip_waitting));
                    // The agreement checkbox must have been ticked before this request is sent. On
                    // success the username is kept both in GlobalData and in preferences, and then
                    // the home page opens with ARG_FROM naming this class.
                    CwUserClient.getInstance().LoginWithAccount(userName, password, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {
                            GlobalData.loginUserPhone = userName;
                            waitDialog.doDismiss();
                            PreferencesStoreCw.SaveOwnerLoginPhoneNumber(UsernameLoginActivity.this, userName);
                            Intent intent_homepage = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                            intent_homepage.putExtra("ARG_FROM", UsernameLoginActivity.class.getName());
                            ActivityUtils.startActivity(intent_homepage);
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            // Each failed login sets isAnouncementWillShow back to true in the
                            // saved app config, before any error message is chosen.
                            PreferencesStore.CAppConfig conf = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                            conf.isAnouncementWillShow = true;
                            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), conf);

                           Log.d(TAG,"fail error:" + errorCode);

                            // Known error codes each map to their own message. Any other code
                            // falls to the last branch, so code 42 with message "x" shows the
                            // log_fail text followed by "x[42]".
                            if (errorCode == 100102001) { // 1001-02-001：账号已存在
                                waitDialog.doDismiss();
                                String log_fail_account_exist = getString(R.string.log_fail_account_exist);
                                TipDialogs.showNormalInfoDialog(UsernameLoginActivity.this, getString(R.string.tip), log_fail_account_exist).setCanCancel(false);
                            } else if (errorCode == 100102002) {// 1001-02-002：账号或密码错误
                                String toast_msg = getString(R.string.log_fail_check_pwd);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 10019) { //系统时间有问题
                                String toast_msg = getString(R.string.log_fail_check_time) + "[" + errorCode + "]" + message;
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 100102003) { // 1001-02-003：账号不存在
                                String toast_msg = getString(R.string.log_fail_account_not_exist);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 100102004) { // 1001-02-004：账号被禁用
                                String toast_msg = getString(R.string.log_fail_account_disable);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 401) {
                                String toast_msg = getString(R.string.unauthorized_operation);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 405) {
                                String toast_msg = getString(R.string.call_exception);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == 500) {
                                String toast_msg = getString(R.string.system_exception);
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            } else if (errorCode == -1) { // 网络错误
                                String toast_msg = getString(R.string.log_fail) + "[" + getString(R.string.login_network_error) + "]";
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            }
                            else {
                                String toast_msg = getString(R.string.log_fail) + message + "[" + errorCode + "]";
                                TipDialog.show(UsernameLoginActivity.this, toast_msg, TipDialog.TYPE.ERROR).setTipTime(5000).setTip(R.drawable.fail);
                            }
                        }
                    });
                } else {
                    // Without the agreement, the agreement row shakes and a toast asks the user to
                    // accept; no request is sent.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    ll_agreement.startAnimation(shakeAnimation); //水平晃动
                    ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }
                break;
            case R.id.log_with_wechat:
                // Requires the agreement and an installed WeChat app. The request asks for the
                // snsapi_userinfo scope with state wx_login, and the returned code is taken up by
                // the WECHAT_AUTH_RESULT case in Event.
                if (mSelectAgreement) {
                    //未安装微信时进行toast提示
                    if (!P2PApplication.mWxApi.isWXAppInstalled()) {
                        ToastUtils.showShort(R.string.tip_no_weixin);
                    } else {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wx_login";
                        P2PApplication.mWxApi.sendReq(req);
                    }
                } else {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    ll_agreement.startAnimation(shakeAnimation); //水平晃动
                    ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }
                break;

            case R.id.cb_agreement_privacy:
                // Ticking the box stores isAnouncementWillShow as false, sets
                // GlobalData.isAgreementOk and opens the login gate. Unticking closes only the
                // local gate and leaves the stored config and the global flag as they were.
                if (cb_agreement_privacy.isChecked()) {
                    PreferencesStore.CAppConfig conf = PreferencesStore.GetAppConfig(this);
                    conf.isAnouncementWillShow = false;
                    PreferencesStore.SetAppConfig(this, conf);
                    GlobalData.isAgreementOk = true;
                    mSelectAgreement = true;
                } else {
                    mSelectAgreement = false;
                }

                break;
            // Opens the same user-agreement page as the span in generateSp, with its URL built
            // from the account domain that is current at the time of the tap.
            case R.id.tv_user_agreement:
                Intent userProtocolIntent = new Intent(UsernameLoginActivity.this, UserProtocolActivity.class);
                String userProtocolUrl = AppStatic.OWNER_ACCOUNT_DOMAIN + "/h5mall/protocol/userProtocol/6cc9df0bb134e0e540dd4b3514fdf108.html";
                userProtocolIntent.putExtra("ARG_URL", userProtocolUrl);
                userProtocolIntent.putExtra("ARG_TITLE", getString(R.string.login_user_title));
                ActivityUtils.startActivity(userProtocolIntent);
                break;
            case R.id.tv_privacy:
                Intent privacyIntent = new Intent(UsernameLoginActivity.this, UserPrivacyProtocolActivity.class);
                String privacyUrl = AppStatic.OWNER_ACCOUNT_DOMAIN + "/h5mall/protocol/userPrivacy/6cc9df0bb134e0e540dd4b3514fdf108.html";
                privacyIntent.putExtra("ARG_URL", privacyUrl);
                privacyIntent.putExtra("ARG_TITLE", getString(R.string.login_privacy_title));
                ActivityUtils.startActivity(privacyIntent);
                break;
            case R.id.tv_pwd_forget:
                ActivityUtils.startActivity(ModifyPasswordActivity.class);
                break;
            case R.id.tv_register:
                ActivityUtils.startActivity(AccountRegisterActivity.class);
                break;
            case R.id.btn_register_bottom:
                ActivityUtils.startActivity(AccountRegisterActivity.class);
                break;
            case R.id.select_country:
                openPopupWindow(v);
                break;
            // The mainland row does not switch region at once. It shows the shared confirm dialog,
            // and the region changes only when the confirm button is pressed.
            case R.id.tv_earth_cn:
                mDialog.show();
                tv_login_message = view.findViewById(R.id.tv_login_message);
                btn_confirm = view.findViewById(R.id.btn_confirm);
                tv_title = view.findViewById(R.id.tv_title);
                tv_title.setText(getString(R.string.tip));
                btn_confirm.setText(getString(R.string.ok));
                tv_login_message.setText(getString(R.string.will_use_china));
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_select_country.setText(getString(R.string.earth_cn));
                        // On confirm, the mainland domain, area and flags are set, the choice is
                        // saved for onResume, and the IoT helper is re-created. The popup is then
                        // dismissed, which triggers onDismiss and restores the window alpha.
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://cn.account.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_CN;
                        log_with_wechat.setVisibility(View.VISIBLE);
                        et_username.setHint(R.string.login_phone_email);

                        PreferencesStore.AreaInfoConfig areaInfoConfig = new PreferencesStore.AreaInfoConfig();
                        areaInfoConfig.getArea = "中国大陆";
                        PreferencesStore.setArea(UsernameLoginActivity.this, areaInfoConfig);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
                        GlobalData.initIotCountry = true;
                        new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
                        popupWindow.dismiss();
                        mDialog.dismiss();
                    }
                });
                break;
            // Mirror of the mainland case. Confirming selects the international domain, hides
            // WeChat login, limits the username to email and saves the other-region value.
            case R.id.tv_earth_other:
                mDialog.show();
                tv_login_message = view.findViewById(R.id.tv_login_message);
                btn_confirm = view.findViewById(R.id.btn_confirm);
                tv_title = view.findViewById(R.id.tv_title);
                tv_title.setText(getString(R.string.tip));
                btn_confirm.setText(getString(R.string.ok));
                tv_login_message.setText(getString(R.string.will_use_international));
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_select_country.setText(getString(R.string.earth_other));
                        log_with_wechat.setVisibility(View.GONE);
                        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://intl.account.example";
                        AppStatic.APP_AREA = AppStatic.APP_AREA_OTHER;
                        et_username.setHint(R.string.only_email);

                        PreferencesStore.AreaInfoConfig areaInfoConfig = new PreferencesStore.AreaInfoConfig();
                        areaInfoConfig.getArea = "其他地区";
                        PreferencesStore.setArea(UsernameLoginActivity.this, areaInfoConfig);
                        GlobalData.IS_INTERNATIONAL_OR_CHINA = false;
                        GlobalData.initIotCountry = false;
                        new AliIOTInitHelper().onCreate(P2PApplication.getInstance());
                        popupWindow.dismiss();
                        mDialog.dismiss();
                    }
                });
                break;
            // Dismissing the popup fires onDismiss, so the dimmed background returns to full
            // opacity.
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Returns at once if a popup is already showing, which prevents stacked popups from repeated
     * taps. Otherwise it builds a new full-width popup anchored to the bottom.
     */
    private void openPopupWindow(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_layout, null);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable, so taps
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, navigationHeight);

        // The dismiss listener is attached here, and dimming happens last in this method;
        // onDismiss undoes the dimming however the popup closes.
        popupWindow.setOnDismissListener(this); // 设置popupWindow消失时的监听
        setOnPopupViewClick(contentView); // 设置监听
        setBackgroundAlpha(0.5f);  //设置背景半透明
    }

    /**
     * 添加popupWindow界面内控件的点击事件
     */
    private void setOnPopupViewClick(View view) {
        TextView tvEarthCn = view.findViewById(R.id.tv_earth_cn);
        TextView tvEarthOther = view.findViewById(R.id.tv_earth_other);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        //条目中的控件点击事件
        tvEarthCn.setOnClickListener(this);
        tvEarthOther.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window: 0.5 while the region popup is open
        // and 1.0 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 在popupWindow消失时恢复屏幕亮度
     */
    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }


    /**
     * Delivered on the main thread, so the handler can show dialogs and start activities directly.
     * A body of the wrong type throws a cast exception, which the outer catch only prints.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        try {
            int msgType = msg._msg_type;
            switch (msgType) {

                case EventMsg.NETWORK_STATE_CHANGED: // 网络状态变化
                    boolean isConnected = (boolean) msg._msg_body;
                    if (isConnected) {
                        Log.d(TAG, "Event:NETWORK_AVAILABLE_CHANGE");

                    }
                    break;

                // The body is the WeChat authorization code. A bind-pre response opens the
                // bind-phone page; any other success opens the home page and finishes this
                // activity.
                case EventMsg.WECHAT_AUTH_RESULT: // 微信授权回调
                    try {
                        // The code is kept final so that both callbacks can pass it to the
                        // bind-phone page as ARG_WECHAT_CODE.
                        final String code = (String) msg._msg_body;
                        final TipDialog waitDialog = WaitDialog.show(UsernameLoginActivity.this, getString(R.string.tip_waitting));
                        CwUserClient.getInstance().wechatLogin(code, new CwUserClient.SubscriberListener() {
                            @Override
                            public void onSuccess(CwUserClient.CwResponse response) {
                                waitDialog.doDismiss();
                                if (response instanceof CwUserClient.CwWechatBindPreResponse) {
                                    Log.d(TAG, "go to bind phone page");
                                    Intent intent = new Intent(UsernameLoginActivity.this, WechatBindPhoneActivity.class);
                                    intent.putExtra("ARG_WECHAT_CODE", code);
                                    ActivityUtils.startActivity(intent);
                                } else {
                                    Log.d(TAG, "wechatLogin success");
                                    Intent intent = new Intent(UsernameLoginActivity.this, HomeActivity.class);
                                    intent.putExtra("ARG_FROM", UsernameLoginActivity.class.getName());
                                    ActivityUtils.startActivity(intent);
                                    // On a normal WeChat success, the app start routine runs and
                                    // this activity finishes, so back navigation from home does
                                    // not return to the login screen.
                                    SplashScreenActivity.StartApp(true, null);
                                    UsernameLoginActivity.this.finish();
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String message) {
                                waitDialog.doDismiss();
                                // Any WeChat login failure also opens the bind-phone page. Along
                                // with the code it sends an ARG_WECHAT_OPENID value chosen by the
                                // custom-type flags.
                                Intent intent = new Intent(UsernameLoginActivity.this, WechatBindPhoneActivity.class);
                                intent.putExtra("ARG_WECHAT_CODE", code);
                                //微信侧返回的多包名的启动文件的appid
                                if (2 == P2PDefines.APP_CUSTOM_TYPE_AC18PRO) {
                                    intent.putExtra("ARG_WECHAT_OPENID", "YOUR_WECHAT_APP_ID");
                                } else if (2 == P2PDefines.APP_CUSTOM_TYPE_FN) {
                                    intent.putExtra("ARG_WECHAT_OPENID", "YOUR_FN_WECHAT_APP_ID");
                                } else {
                                    intent.putExtra("ARG_WECHAT_OPENID", "YOUR_WECHAT_APP_ID");
                                }
                                ActivityUtils.startActivity(intent);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing this activity, and
        // returns true to consume the key. Every other key returns false without calling the
        // superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveTaskToBack(true);
            return true;
        }
        return false;
    }

    /**
     * A clickable span that paints its text and background from a pressed flag and forwards clicks
     * to onSpanClick. It is a non-static inner class, so each instance holds a reference to this
     * activity.
     */
    public abstract class QMUITouchableSpan extends ClickableSpan {
        private boolean mIsPressed;

        private int mNormalTextColor;

        private int mPressedTextColor;

        private int mNormalBackgroundColor;

        private int mPressedBackgroundColor;

        /**
         * Underline is off unless setIsNeedUnderline is called, so the agreement links rely on
         * color alone.
         */
        private boolean mIsNeedUnderline = false;
        public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
            super();
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mNormalBackgroundColor = normalBackgroundColor;
            mPressedBackgroundColor = pressedBackgroundColor;
        }

        @Override
        public final void onClick(View widget) {
            // The click is forwarded only while the widget is attached to a window. A tap that
            // arrives after the dialog's view has been detached therefore starts no activity.
            if (ViewCompat.isAttachedToWindow(widget)) {
                onSpanClick(widget);
            }
        }

        public abstract void onSpanClick(View widget);

        public int getNormalBackgroundColor() {
            return mNormalBackgroundColor;
        }

        public void setNormalTextColor(int normalTextColor) {
            mNormalTextColor = normalTextColor;
        }

        public void setPressedTextColor(int pressedTextColor) {
            mPressedTextColor = pressedTextColor;
        }

        public int getNormalTextColor() {
            return mNormalTextColor;
        }

        public int getPressedBackgroundColor() {
            return mPressedBackgroundColor;
        }

        public int getPressedTextColor() {
            return mPressedTextColor;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        public boolean isPressed() {
            return mIsPressed;
        }

        public void setIsNeedUnderline(boolean isNeedUnderline) {
            mIsNeedUnderline = isNeedUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Called whenever the span is drawn. mIsPressed selects the pressed or normal colors
            // for both the text and the background fill, and setPressed only changes the colors
            // used on the next draw.
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(mIsNeedUnderline);
        }
    }
}
