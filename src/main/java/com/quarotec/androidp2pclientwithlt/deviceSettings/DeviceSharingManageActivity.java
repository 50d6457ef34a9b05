/*
 * Lists the users one device has been shared with and lets the owner add a user, change a user's
 * privileges or remove a user. The device uid comes from the ARG_GID extra. A refresh fetches the
 * device's user list from CwUserClient, filters it into userList and rebuilds one row per user;
 * the pull gesture and one EventBus message type both run it again. Adding a user is a chain of
 * steps: a QR scan or typed account, validation, a friend request, a privilege dialog, and then
 * share requests sent in batches of at most 18 uids. The overlay spinner is shared by all of these
 * flows, and each flow shows it before a request and hides it in that request's callbacks.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.ext.WrapLinearLayout;
import com.quarotec.androidp2pclientwithlt.model.AddFriendResponse;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;
import com.quarotec.androidp2pclientwithlt.utils.ReflectionUtils;
import com.quarotec.androidp2pclientwithlt.utils.Validator;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener for the toolbar back button and the bottom button, and
 * its own row listener for every SettingsItem built in loadUserList.
 */
public class DeviceSharingManageActivity extends SettingBaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
     /*==================================== TAG ===========================================*/

     private final String TAG = "DeviceSharingManage";


     /**
      * onActivityResult checks for this request code. A result with this code carries a friend id
      * under ARG_FRIEND_ID, and that id goes straight to the privilege dialog.
      */
     public static final int REQ_A_FRIEND_CODE = 1200;

     @BindView(R.id.toolbar_title)
     TextView toolbar_title;
     /**
      * Loaded once in onCreate from the icon font asset and set on both toolbar buttons before
      * their text is assigned.
      */
     Typeface mIconfont;

     @BindView(R.id.main_toolbar_iv_left)
     Button main_toolbar_iv_left;

     @BindView(R.id.main_toolbar_iv_right)
     Button main_toolbar_iv_right;

     @BindView(R.id.id_toolbar_normal)
     RelativeLayout toolbar_normal;

     @BindView(R.id.btn_bottom)
     StateButton btn_bottom;

     /**
      * The pull-to-refresh wrapper. Its indicator is turned on at the start of each refresh and
      * turned off in both the success callback and the failure callback.
      */
     @BindView(R.id.ptr_layout)
     SwipeRefreshLayout ptr_layout;
     /**
      * Shown by AddFriendUi, by the OK handlers of the privilege dialogs, by doShareDevice and by
      * the delete confirmation, and hidden in the matching callbacks. One flow can therefore hide
      * it while another flow's request is still running.
      */
     @BindView(R.id.wait_spin_view)
     LoadingSpinView wait_spin_view;

     /**
      * Holds one SettingsItem row per entry in userList. loadUserList only appends rows, so every
      * caller empties this container first.
      */
     @BindView(R.id.id_rooms_list_container)
     LinearLayout rooms_list_container;

     /**
      * Made visible when a fetch ends with a server-reported failure or when the filtered list is
      * empty, and hidden when at least one user is listed.
      */
     @BindView(R.id.empty_view)
     RelativeLayout empty_view;

     @BindView(R.id.empty_pic)
     ResizableImageView empty_pic;

     @BindView(R.id.empty_tip)
     TextView empty_tip;

     /**
      * The users currently shown, in server order. It is cleared at the start of every refresh,
      * filled in the refresh's success callback, shrunk by a successful delete, and read by
      * AddFriendUi to reject an account that is already listed.
      */
     List<SharingUser> userList = new ArrayList<>();

     /**
      * Not assigned anywhere in this class after its initializer.
      */
     String mCurrAddUser = "";

     /*==================================== Extras ===========================================*/
     public static final String ARG_GID = "ARG_GID";
     /**
      * Intent extra key under which onActivityResult reads the id of the friend to share with.
      */
     public static final String ARG_FRIEND_ID = "ARG_FRIEND_ID";
     public static final String ARG_USER_SCANED = "ARG_USER_SCANED";
     /**
      * The device uid from ARG_GID. Every list, privilege, share and unbind request in this class
      * is made for this device and, when it is an NVR, for its sub-devices.
      */
     String mUid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_rooms_list);
        // setContentView must run before the bind. ButterKnife resolves every @BindView field
        // against that layout, so a bound field used before this line would be null.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        //设置状态栏黑色字体
        StatusBarUtil.setLightMode(this);


        // 注册 EventBus
        EventBus.getDefault().register(this);

        // Applied to both toolbar buttons before their text is set, so the back button's label is
        // drawn with the icon font.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);


        main_toolbar_iv_left.setText(R.string.icon_back);

        // 设置标题和文本
        toolbar_title.setText(getString(R.string.device_share));
        empty_tip.setText(R.string.no_sharing);

        // 设置按钮的事件响应
        main_toolbar_iv_left.setOnClickListener(this);

        // The bottom button is the entry point to the add-and-share flow, which is handled in
        // onClick.
        btn_bottom.setVisibility(View.VISIBLE);
        btn_bottom.setText(R.string.share_to_friend);
        btn_bottom.setOnClickListener(this);



        ptr_layout.setEnabled(true);
        ptr_layout.setColorSchemeResources(R.color.blue_0);
        // A swipe runs RefreshSharingUser again. A swipe made while a fetch is still running is
        // dropped by the refreshBusy guard.
        ptr_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshSharingUser();
            }
        });

        empty_view.setVisibility(View.GONE);

        // This must be read before the first RefreshSharingUser call below, because that call
        // sends mUid as the device id.
        mUid = getIntent().getStringExtra(ARG_GID);

        empty_pic.setImageResource(R.drawable.share_to_other );


        // The initial load. Its result decides whether the list rows or empty_view are shown.
        RefreshSharingUser();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so Event is no longer delivered to this
        // destroyed activity.
        super.onDestroy();

        // 解注册 EventBus
        EventBus.getDefault().unregister(this);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_bottom:
            {
                // Opens the QR scanner with a configuration built from the prompt strings. A
                // result arrives in one of two ways: as scanned text in onScanSuccess, or as typed
                // text through the scanner's manual-input dialog in onOpenInputDialog.
                QrManager.getInstance().init(ExtraFunction.buildQrScanConfig(getString(R.string.scan_user_qrcode),
                        getString(R.string.tip_put_qr_code_in_box), getString(R.string.tip_select_qr_image),true, false))
                        .startScan(this, new QrManager.OnScanResultCallback() {
                            @Override
                            public void onScanSuccess(ScanResult result) {
                                String userAccount = result.getContent();
                                Log.d(TAG, "onScanSuccess:分享：" + userAccount);

                                // The branch is chosen by the build flags in P2PDefines and by
                                // AppStatic.APP_AREA. Under the first flag, a plain account
                                // without ';' is validated here directly. A payload containing ';'
                                // goes to accountAddIdentify with an area index of 0, 1 or 2. If
                                // no branch matches, the scan ends with no feedback to the user.
                                if(P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 2 && !userAccount.contains(";")) {
                                    // Sharing with the logged-in owner's own account is refused
                                    // before the format check runs.
                                    if(userAccount.equals(PreferencesStoreCw.GetOwnerLoginPhoneNumber(DeviceSharingManageActivity.this))){
                                        TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.tip), getString(R.string.fail_cant_share_me));
                                        return;
                                    }

                                    // Only text that Validator accepts as a mobile number or an
                                    // email address reaches AddFriendUi. Anything else shows the
                                    // invalid-number dialog.
                                    if (!Validator.isMobile(userAccount) && !Validator.isEmail(userAccount)) {
                                        TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_invalid_phone_num));
                                        return;
                                    }
                                    AddFriendUi(userAccount);
                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_AC18PRO == 2 && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER) ) {
                                    accountAddIdentify(userAccount, 0);

                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_FN == 2 && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN) ) {
                                    accountAddIdentify(userAccount, 1);

                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_FN == 2 && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER) ) {
                                    accountAddIdentify(userAccount, 1);

                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_GW== 2 && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_CN) ) {
                                    accountAddIdentify(userAccount, 2);

                                }
                                else if(P2PDefines.APP_CUSTOM_TYPE_GW== 2 && AppStatic.APP_AREA.equals(AppStatic.APP_AREA_OTHER) ) {
                                    accountAddIdentify(userAccount, 2);

                                }
                            }

                            @Override
                            public void onOpenInputDialog(AppCompatActivity activity) {
                                // The typed path repeats the scanned-path checks: not the owner's
                                // own account, and a mobile number or email address. Here,
                                // activity is the scanner screen. Empty input only shows a toast
                                // and leaves that screen open. Every other outcome finishes the
                                // scanner screen so that the dialog or the privilege flow appears
                                // on this activity.
                                TipDialogs.InputDialog.show(activity, getString(R.string.tip), getString(R.string.tip_input_user_id), getString(R.string.ok), new TipDialogs.InputDialog.InputDialogOkButtonClickListener() {
                                            @Override
                                            public boolean onClick(String inputText) {

                                                if (TextUtils.isEmpty(inputText)) {
                                                    ToastUtils.showShort(R.string.tip_input_user_id_first);
                                                    return false;
                                                }
                                                // For a self-share attempt, the scanner screen is
                                                // finished before the tip is shown, so the tip
                                                // appears over this activity.
                                                if(inputText.equals(PreferencesStoreCw.GetOwnerLoginPhoneNumber(DeviceSharingManageActivity.this))){
                                                    activity.finish();
                                                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.tip), getString(R.string.fail_cant_share_me));
                                                    return false;
                                                }
                                                if (!Validator.isMobile(inputText) && !Validator.isEmail(inputText)) {
                                                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_invalid_phone_num));
                                                }
                                                else{
                                                    AddFriendUi(inputText);
                                                }
                                                activity.finish();
                                                return false;
                                            }
                                        }, getString(R.string.cancel));
                            }
                        });
            } break;
        }
    }

    private void accountAddIdentify(String userAccount, int areaIndex){
        if(userAccount.contains(";")) {
            String[] split = userAccount.split(";");
            String userPhoneEmail = "";
            String areaStr = "";
            // If splitting does not give exactly two parts, both strings stay empty and the checks
            // below run on those empty values.
            if (split.length == 2) {
                userPhoneEmail = split[0];
                areaStr = split[1];
            }

            // The self-share check compares only the account part before ';' with the owner's
            // login number.
            if (!userPhoneEmail.equals(PreferencesStoreCw.GetOwnerLoginPhoneNumber(this))) {
                // A mismatched area suffix means the code came from a different app configuration.
                // In that case the fail_different_app tip is shown instead of adding the friend.
                if(areaStr.equals(AppStatic.APP_AREA + areaIndex) ) {

                    Log.d(TAG, "accountAddIdentify: areaStr  " + areaStr + ";" +  AppStatic.APP_AREA + areaIndex);
                    String userAccount1 = userPhoneEmail;

                    if (!Validator.isMobile(userAccount1) && !Validator.isEmail(userAccount1)) {
                        TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_invalid_phone_num));
                    } else {
                        AddFriendUi(userAccount1);
                    }
                }
                else{
                    {
                        TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.tip), getString(R.string.fail_different_app));
                        return;
                    }

                }

            }
            else{
                TipDialogs .showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.tip), getString(R.string.fail_cant_share_me));
            }
        }

    }


    /**
     * Starts sharing with one account. It first rejects an account already in userList. It then
     * shows the spinner, sends an automatic friend request, and installs the callback that either
     * reports that the account does not exist or moves on to the privilege dialog.
     */
    void AddFriendUi(String friendAccount)
    {

        //查找当前设备已经分配了的用户
        try{
            // The list is cleared at the start of a refresh, so during a fetch this check finds no
            // duplicates. Any exception thrown during the scan is printed, and the friend request
            // still goes ahead.
            for (SharingUser user : userList) {
                if (user.friendAccountName.equals(friendAccount)) {
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.friend_share_exist));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The spinner stays up past this method. It is hidden by the not-found branch below, by
        // the privilege dialog's Cancel button, or by the callbacks of the request that the
        // dialog's OK button starts.
        wait_spin_view.show();

        // 阿里好友
        CwUserClient.getInstance().AutoAddFriend(friendAccount);


        CwUserClient.getInstance().setOnItemAddFriendClick(new CwUserClient.OnItemAddFriendClick() {
            @Override
            public void onItemAddFriendClick(AddFriendResponse resp) {
                if(resp.getCode().equals("100104003") ) { // friendAccount not exist
                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_friend_not_exist));
                    wait_spin_view.hide();
                    return;
                }
                // Any response code other than the one compared above is treated as success. The
                // response data is cast, and its friendOpenId becomes the friend id whose
                // privileges are set next.
                shareDeviceToAccountPre(((AddFriendResponse.Data) resp.getData()).friendOpenId);
            }

        });
    }


    /**
     * Delivered on the main thread, so it can touch views directly. Only the one message type in
     * the switch triggers a refresh; every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case 66310:
            {
                RefreshSharingUser(); // 刷新
            } break;
        }
    }


    /**
     * Set when a refresh starts and cleared in every callback branch: the server-reported failure,
     * the normal success and onFail. While it is set, further refresh calls return at once.
     */
    volatile boolean refreshBusy = false;
    void RefreshSharingUser()
    {
        if (refreshBusy) {
            return;
        }

        refreshBusy = true;

        // 刷新分享用户列表
        ptr_layout.setRefreshing(true);
        // Rows and userList are emptied before the request, so the screen and the duplicate check
        // both see an empty list until the response arrives.
        rooms_list_container.removeAllViews();
        userList.clear();



        CwUserClient.getInstance().GetDeviceUserList(mUid, 0, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                ptr_layout.setRefreshing(false);
                // The server reports failure through the string field success. In that case the
                // list stays empty and only the empty view is shown.
                if (response.success.equals("false")) {
                    empty_view.setVisibility(View.VISIBLE);
                    empty_pic.setImageResource(R.drawable.share_to_other );
                    refreshBusy = false;
                    return;
                }

                // On success, the response is assumed to be the device-users subtype. The nested
                // data.data holds one item per user.
                CwUserClient.CwGetDevUsersResponse resp = (CwUserClient.CwGetDevUsersResponse)response;
                for (CwUserClient.CwDevUsersResp.UserItem user : resp.data.data) {
                    SharingUser su = new SharingUser();
                    su.friendOpenId = user.mFriendOpenId;
                    su.identityId = user.identityId;
                    su.friendAccountName = user.mFriendAccountName;
                    su.privileges = user.myPrivilegeList;

                    // Each entry needs an open id, an identity id and an account name. An entry
                    // missing one is skipped, and the others are still listed.
                    if (TextUtils.isEmpty(su.friendOpenId) || TextUtils.isEmpty(su.identityId) || TextUtils.isEmpty(su.friendAccountName) || su.privileges.size() < 0) {
                        continue;
                    }

                    userList.add(su);
                }

                // Rows are built only after the whole response has been filtered, so empty_view
                // reflects the number of users kept, not the number received.
                loadUserList();

                refreshBusy = false;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Log.e(TAG, "GetDeviceUserList fail!" + errorCode);
                refreshBusy = false;
                ptr_layout.setRefreshing(false);
                // On a fetch failure, the error dialog's button closes the whole activity instead
                // of leaving an empty screen behind.
                TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), getString(R.string.fail_get_user_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });
    }


    /**
     * Shows the privilege dialog for a friend id. When OK is pressed, it sets that friend's
     * privileges on this device and then shares the device with the identityId returned by that
     * call. The friend id comes either from AddFriendUi or from onActivityResult.
     */
    void shareDeviceToAccountPre(String friendUserId)
    {
        Log.d(TAG, "shareDeviceToAccountPre: 进入到阿里接口"  );
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_privilege, null);

        SwitchButton sb0 = dialogView.findViewById(R.id.sb_enable0);
        SwitchButton sb1 = dialogView.findViewById(R.id.sb_enable1);
        SwitchButton sb2 = dialogView.findViewById(R.id.sb_enable2);
        SwitchButton sb3 = dialogView.findViewById(R.id.sb_enable3);
        SwitchButton sb4 = dialogView.findViewById(R.id.sb_enable4);


        // The first privilege switch is forced on and locked, so the OK handler always sends it as
        // true.
        sb0.setChecked(true);
        sb0.setEnabled(false);

        try {
            // The switch library exposes no setter for this color, so a private field is set by
            // reflection to make the locked switch look disabled. A failure here is printed and
            // the dialog still opens.
            ReflectionUtils.setPrivateField(sb0, "checkedColor", getResources().getColor(R.color.disable_switch_bg));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout chn_shareContainer = dialogView.findViewById(R.id.chn_share_container);
        WrapLinearLayout chn_llContainer = dialogView.findViewById(R.id.chn_share_list_container);

        // For an NVR, one checkbox is added per sub-device, in subDevicesList order, and each
        // starts checked. For other devices the container stays hidden and holds no checkboxes.
        DeviceManager.Device currDev = DeviceManager.getInstance().findDeviceFromUid(mUid);
        if (currDev.isNVR) {
            chn_shareContainer.setVisibility(View.VISIBLE);
            // add all channel
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i=0; i<currDev.subDevicesList.size(); i++) {
                View itemView = inflater.inflate(R.layout.item_of_nvr_channel, chn_llContainer, false);
                CheckBox cb = itemView.findViewById(R.id.chbox);
                // Labels are 1-based. The checkbox at index i maps to character i of the
                // shareChannels string built in the OK handler.
                cb.setText(String.valueOf(i+1));
                cb.setChecked(true);
                chn_llContainer.addView(itemView);
            }
        }

        // 创建权限选择框
        MessageDialog.show(this, getString(R.string.privilege_select), getString(R.string.empty_txt), getString(R.string.ok), getString(R.string.cancel))
                .setCustomView(dialogView)
                .setCancelable(false)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        wait_spin_view.show();

                        // One character is written per channel checkbox, in order: '1' if checked,
                        // '0' if not. For example, four channels with the third unchecked give
                        // "1101". A non-NVR device gives an empty string.
                        String shareChannels = "";
                        for (int i=0; i<chn_llContainer.getChildCount(); i++) {
                            View itemView = chn_llContainer.getChildAt(i);
                            CheckBox cb = itemView.findViewById(R.id.chbox);
                            if (cb.isChecked()) {
                                shareChannels += "1";
                            } else {
                                shareChannels += "0";
                            }
                        }

                        Log.d(TAG, "shareChannels:" + shareChannels);


                        Log.d(TAG, "onClick: 添加好友：" + friendUserId + "; mUid:" + mUid);

                        Log.d(TAG,"SetFriendPrivilege:各个按钮的状态1：" + sb1.isChecked());
                        Log.d(TAG,"SetFriendPrivilege:各个按钮的状态2：" + sb2.isChecked());
                        Log.d(TAG,"SetFriendPrivilege:各个按钮的状态3：" + sb3.isChecked());
                        Log.d(TAG,"SetFriendPrivilege:各个按钮的状态4：" + sb4.isChecked());

                        // The five switch states are passed in sb0 to sb4 order, followed by the
                        // channel string. The callback below continues the flow.
                        CwUserClient.getInstance().SetFriendPrivilege(friendUserId,
                                mUid, sb0.isChecked(), sb1.isChecked(), sb2.isChecked(), sb3.isChecked(), sb4.isChecked(), shareChannels,

                                new CwUserClient.SubscriberListener() {
                            @Override
                            public void onSuccess(CwUserClient.CwResponse response) {
                                Log.d(TAG,"SetFriendPrivilege success");
                                wait_spin_view.hide();

                                // On success, the response is cast to the privilege-set subtype,
                                // whose data carries the identityId used as the share target.
                                CwUserClient.FriendPrivilegeSetResponse resp = (CwUserClient.FriendPrivilegeSetResponse)response;

                                // 设置权限成功后，请求分享设备到好友
                                Log.d(TAG, "onSuccess:resp.data.identityId:" + resp.data.identityId);
                                // With an empty identityId the flow stops after logging. The
                                // spinner is already hidden, and no share request is sent.
                                if (!TextUtils.isEmpty(resp.data.identityId)) {
                                    ArrayList<String> lstDev = new ArrayList<>();

                                    // The device itself is always the first uid of the first
                                    // batch.
                                    lstDev.add(mUid);

                                    DeviceManager.Device currDev = DeviceManager.getInstance().findDeviceFromUid(mUid);

                                    if (currDev.isNVR) {
                                        for (DeviceManager.Device.SubDevice subDevice : currDev.subDevicesList) {
                                            // Sub-device uids are added after the main uid and
                                            // flushed whenever the list reaches 18. For example,
                                            // with 40 sub-devices, the first batch is the main uid
                                            // plus sub-devices 1 to 17, the second is sub-devices
                                            // 18 to 35, and the remainder below sends sub-devices
                                            // 36 to 40.
                                            lstDev.add(subDevice.uid);

                                            // 分批发送，每批最多 18 个
                                            if (lstDev.size() >= 18) {
                                                Log.i(TAG, "==> Share device batch");
                                                doShareDevice(lstDev, resp.data.identityId);
                                                lstDev.clear();
                                            }
                                        }

                                        // Sends whatever is left after the last full batch. This
                                        // is skipped when the count fills the final batch exactly.
                                        if (lstDev.size() > 0) {
                                            Log.i(TAG, "==> Share device batch");
                                            doShareDevice(lstDev, resp.data.identityId);
                                        }
                                    } else {
                                        // A non-NVR device is shared in a single request holding
                                        // only its own uid.
                                        doShareDevice(lstDev, resp.data.identityId);
                                    }
                                } else {
                                    Log.e(TAG, "Friend identityId is empty");
                                }

                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                // A privilege failure stops the flow before any share request is
                                // made.
                                wait_spin_view.hide();
                                Log.d(TAG,"SetFriendPrivilege fail");
                                Toast.makeText(DeviceSharingManageActivity.this, R.string.operation_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                        return false;
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
            // Cancel hides the spinner that AddFriendUi left up. The dialog was made
            // non-cancelable above, so the buttons are the way to close it.
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                wait_spin_view.hide();
                return false;
            }
        });
    }
    /**
     * Sends one share request for a batch of uids to the given identity. Each call shows its own
     * result dialog, so an NVR shared in several batches produces one dialog per batch.
     */
    void doShareDevice(ArrayList<String> lstDev, String identityId) {

        wait_spin_view.show();

        CwUserClient.getInstance().ShareDeviceTo(lstDev, identityId, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                Log.i(TAG, "Share device success");
                wait_spin_view.hide();
                String strTip = getString(R.string.tip_share_success);
                TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.tip), strTip);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Log.d(TAG, "onFail:msg：" + errorMsg);
                wait_spin_view.hide();
                // Error codes 2088 and 2087 both show the tip_share_device_sended text. Any other
                // code is appended in brackets; for example, code 500 shows the fail text followed
                // by "[500]".
                if (errorCode == 2088) {
                    String strTip = getString(R.string.tip_share_device_sended);
                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), strTip);
                } else if (errorCode == 2087) {
                    String strTip = getString(R.string.tip_share_device_sended);
                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), strTip);
                } else {
                    String strTip = getString(R.string.tip_share_device_fail) + "[" + errorCode + "]";
                    TipDialogs.showNormalInfoDialog(DeviceSharingManageActivity.this, getString(R.string.error), strTip);
                }
            }
        });

    }

    /**
     * One listed user, built from a device-users response item. The refresh fills the open id,
     * identity id, account name and privilege list; it does not fill friendNickname.
     */
    static class SharingUser {
        /**
         * The id sent to SetFriendPrivilege when this user's privileges are edited.
         */
        public String friendOpenId;
        public String friendAccountName;
        public String friendNickname;
        /**
         * The id sent to UnbindShareDeviceByManager when this user is removed.
         */
        public String identityId;

        /**
         * Key/status pairs read to prefill the edit dialog. After a successful edit,
         * modifyFriendPrivilege updates them in place, so reopening the dialog shows the new state
         * without a refresh.
         */
        public ArrayList<CwUserClient.CwGetFriendsPrivilegeResponse.Privilege> privileges;

        @Override
        public String toString() {
            return "SharingUser{" +
                    "friendOpenId='" + friendOpenId + '\'' +
                    ", friendAccountName='" + friendAccountName + '\'' +
                    ", friendNickname='" + friendNickname + '\'' +
                    ", identityId='" + identityId + '\'' +
                    ", privileges=" + privileges +
                    '}';
        }
    }

    /**
     * Shows or hides empty_view based on the list size, then appends one row per user. It never
     * removes rows, so both callers clear rooms_list_container before calling it.
     */
    void loadUserList() {
        if (userList.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.GONE);
        }

        for (SharingUser user : userList) {
            // The user object is passed with the row. onRootClick reads it back through getTag and
            // casts it to SharingUser.
            rooms_list_container.addView(new SettingsItem(this)
                    .initMine(R.drawable.head, user.friendAccountName,"",true)
                    .setRootPaddingTopBottom(10, 10)
                    .setLeftIconSize(48, 48)
                    .setTextContentSize(14)
                    .setOnRootClickListener(this, user)
            );
        }
    }

    /**
     * Opens a two-item bottom menu for the tapped user: index 0 edits the user's privileges and
     * index 1 removes the user after a confirmation.
     */
    @Override
    public void onRootClick(View v) {
        SharingUser info = (SharingUser)v.getTag();
        Log.d(TAG, "onRootClick:打印点击账号的信息：" + info.toString());
        ArrayList<String> lstMenu = new ArrayList<>();
        lstMenu.add(getString(R.string.change_privilege));
        lstMenu.add(getString(R.string.delete));
        TipDialogs.BottomMenu.show(this, lstMenu, new TipDialogs.BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                switch (index) {
                    case 0: {
                        modifyFriendPrivilege(info);
                    } break;
                    case 1: {
                       onDelSharing(info );
                    } break;
                }
            }
        });

    }

    /**
     * After confirmation, unbinds the user from the device and, for an NVR, from all of its
     * sub-devices. On success, it drops the user from userList and rebuilds the rows without
     * fetching again.
     */
    private void onDelSharing(SharingUser currDelItem) {
        TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.tip_del_sharing), getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<String> lstUid = new ArrayList<>();
                    lstUid.add(mUid);

                    // Unlike sharing, the uids are sent in a single request with no batching,
                    // whatever the number of sub-devices.
                    DeviceManager.Device currDev = DeviceManager.getInstance().findDeviceFromUid(mUid);
                    if (currDev.isNVR) {
                        for (DeviceManager.Device.SubDevice subDevice : currDev.subDevicesList) {
                            lstUid.add(subDevice.uid);
                        }
                    }

                    wait_spin_view.show();

                    CwUserClient.getInstance().UnbindShareDeviceByManager(currDelItem.identityId, lstUid, new CwUserClient.SubscriberListener() {
                        @Override
                        public void onSuccess(CwUserClient.CwResponse response) {

                            wait_spin_view.hide();

                            // The user is removed by object identity, and the same object was
                            // passed to the row, so exactly that entry is dropped.
                            userList.remove(currDelItem);
                            rooms_list_container.removeAllViews();

                            loadUserList();

                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            // On failure only the spinner is hidden. The list and rows stay
                            // unchanged and no message is shown.
                            wait_spin_view.hide();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getString(R.string.cancel));
    }

    /**
     * 更新好友权限
     */
    private void modifyFriendPrivilege(SharingUser sharingUser) {
        // Reuses the privilege dialog layout, prefilled from the user's stored privileges. On OK,
        // it sends the edited switch and channel states and mirrors them into
        // sharingUser.privileges on success.
        Log.d(TAG, "modifyFriendPrivilege:openid:" + sharingUser.friendOpenId);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_privilege, null);

        SwitchButton sb0 = dialogView.findViewById(R.id.sb_enable0);
        SwitchButton sb1 = dialogView.findViewById(R.id.sb_enable1);
        SwitchButton sb2 = dialogView.findViewById(R.id.sb_enable2);
        SwitchButton sb3 = dialogView.findViewById(R.id.sb_enable3);
        SwitchButton sb4 = dialogView.findViewById(R.id.sb_enable4);


        sb0.setChecked(true);
        sb0.setEnabled(false);

        // 已分享的通道，每个字符对应一个通道
        String savedShareChannels = "";
        try {
            ReflectionUtils.setPrivateField(sb0, "checkedColor", getResources().getColor(R.color.disable_switch_bg));

            // Each known key sets one switch: "enable" turns it on and any other status turns it
            // off. Switches whose key is absent keep the layout's default state. The
            // share_channels status is saved for the channel checkboxes below.
            for (CwUserClient.CwGetFriendsPrivilegeResponse.Privilege privilege : sharingUser.privileges) {
                Log.d(TAG, "modifyFriendPrivilege:privilege:" + privilege.status);
                if (privilege.key.equals("video_look_back")) {
                    sb1.setChecked(privilege.status.equals("enable"));
                } else if (privilege.key.equals("device_control")) {
                    sb2.setChecked(privilege.status.equals("enable"));
                } else if (privilege.key.equals("ptz_control")) {
                    Log.d(TAG, "modifyFriendPrivilege: privilege.status："+ privilege.status);
                    sb3.setChecked(privilege.status.equals("enable"));
                } else if (privilege.key.equals("talk")) {
                    sb4.setChecked(privilege.status.equals("enable"));
                } else if (privilege.key.equals("share_channels")) {
                    savedShareChannels = privilege.status;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout chn_shareContainer = dialogView.findViewById(R.id.chn_share_container);
        WrapLinearLayout chn_llContainer = dialogView.findViewById(R.id.chn_share_list_container);

        DeviceManager.Device currDev = DeviceManager.getInstance().findDeviceFromUid(mUid);
        if (currDev.isNVR) {
            chn_shareContainer.setVisibility(View.VISIBLE);
            // add all channel
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i=0; i<currDev.subDevicesList.size(); i++) {
                View itemView = inflater.inflate(R.layout.item_of_nvr_channel, chn_llContainer, false);
                CheckBox cb = itemView.findViewById(R.id.chbox);
                cb.setText(String.valueOf(i+1));
                try {
                    // Character i decides channel i+1. With a saved value of "10" and three
                    // channels, channels 1 and 3 are checked and channel 2 is not. A string that
                    // is too short throws, and the catch leaves that channel checked.
                    cb.setChecked(savedShareChannels.charAt(i) == '1');
                } catch (Exception e) {
                    cb.setChecked(true);
                }
                chn_llContainer.addView(itemView);
            }
        }

        // 创建权限修改框
        MessageDialog.show(this, getString(R.string.change_privilege), getString(R.string.empty_txt), getString(R.string.ok), getString(R.string.cancel))
                .setCustomView(dialogView)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        wait_spin_view.show();

                        String shareChannels = "";
                        for (int i=0; i<chn_llContainer.getChildCount(); i++) {
                            View itemView = chn_llContainer.getChildAt(i);
                            CheckBox cb = itemView.findViewById(R.id.chbox);
                            if (cb.isChecked()) {
                                shareChannels += "1";
                            } else {
                                shareChannels += "0";
                            }
                        }

                        Log.d(TAG, "shareChannels:" + shareChannels);

                        Log.d(TAG,"onClick:修改好友权限的状态分别是：" + "sb0：" + sb0.isChecked() + ";sb1" + sb1.isChecked() + ";sb2" + sb2.isChecked() + ";sb3"  + sb3.isChecked() + ";sb4" + sb4.isChecked());

                        // shareChannels is reassigned in the loop above, so the anonymous callback
                        // cannot capture it. This copy is effectively final and holds the string
                        // that was sent.
                        String finalShareChannels = shareChannels;
                        CwUserClient.getInstance().SetFriendPrivilege(sharingUser.friendOpenId, mUid, sb0.isChecked(),
                                sb1.isChecked(), sb2.isChecked(), sb3.isChecked(), sb4.isChecked(),
                                shareChannels,
                                new CwUserClient.SubscriberListener() {
                            @Override
                            public void onSuccess(CwUserClient.CwResponse response) {
                                Log.d(TAG,"SetFriendPrivilege success");
                                wait_spin_view.hide();

                                Toast.makeText(DeviceSharingManageActivity.this, R.string.operation_success, Toast.LENGTH_LONG).show();

                                try {
                                    // Only keys already in the list are updated, and a turned-off
                                    // switch is stored as "false". A privilege the server did not
                                    // return is not added here.
                                    for (CwUserClient.CwGetFriendsPrivilegeResponse.Privilege privilege : sharingUser.privileges) {
                                        if (privilege.key.equals("video_look_back")) {
                                            privilege.status = sb1.isChecked() ? "enable" : "false";
                                        } else if (privilege.key.equals("device_control")) {
                                            privilege.status = sb2.isChecked() ? "enable" : "false";
                                        } else if (privilege.key.equals("ptz_control")) {
                                            privilege.status = sb3.isChecked() ? "enable" : "false";
                                        } else if (privilege.key.equals("talk")) {
                                            privilege.status = sb4.isChecked() ? "enable" : "false";
                                       }
                                        else if (privilege.key.equals("share_channels")) {
                                            privilege.status = finalShareChannels;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                wait_spin_view.hide();
                                Log.d(TAG,"SetFriendPrivilege fail");
                                Toast.makeText(DeviceSharingManageActivity.this, R.string.operation_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                        return false;
                    }
                });
    }

    /**
     * Only a result code of 1 with REQ_A_FRIEND_CODE continues. The friend id from the returned
     * intent then opens the same privilege dialog used after a friend request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "-resultCode:" + resultCode);
        if (resultCode != 1) {
            Log.d(TAG, "resultCode != 1.");
            return;
        }

        if (requestCode == REQ_A_FRIEND_CODE) {
            String friendId = data.getStringExtra(ARG_FRIEND_ID);
            Log.d(TAG, "Select friendId:" + friendId);
            shareDeviceToAccountPre(friendId);
        }
    }
}
