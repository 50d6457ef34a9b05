/*
 * Collects a device name and sends it with a GID to CwUserClient.BindDevice. The GID sent is
 * either mGid or the user name and password joined by '@', depending on the bind type. On success
 * the returned device is recorded in GlobalData.lastBindDevice and a refresh flag is saved in
 * PreferencesStoreCw. Then every screen above HomeActivity is closed. On failure the activity
 * stays open and a dialog gives the reason.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

/**
 * Last step of adding a device: names it and binds it to the account. A device the cloud has
 * already bound to this account (BIND_TYPE_RENAME_ONLY: GID and user name are its deviceName, the
 * password its productKey) is only named. Then back to the device list, which refreshes.
 */
public class BindDevFinalActivity extends BaseActivity {
    public static final String ARG_BIND_GID = "ARG_BIND_GID";
    public static final String ARG_BIND_DEV_USERNAME = "ARG_BIND_DEV_USERNAME";
    public static final String ARG_BIND_DEV_PWD = "ARG_BIND_DEV_PWD";
    /**
     * When this extra is absent it reads as 0, which means a normal bind that sends mGid.
     */
    public static final String ARG_BIND_TYPE = "ARG_BIND_TYPE";
    public static final int BIND_TYPE_RENAME_ONLY = 1;

    /**
     * Filled once in onCreate from the extras; each is null if its extra is missing.
     */
    String mGid;
    String mUsername;
    String mPwd;
    int mBindType;
    EditText et_dev_name;

    /** A camera found on the LAN, bound with the factory login. */
    static Intent bindIntent(Context ctx, String gid) {
        Intent intent = new Intent(ctx, BindDevFinalActivity.class);
        intent.putExtra(ARG_BIND_GID, gid);
        intent.putExtra(ARG_BIND_DEV_USERNAME, "admin");
        intent.putExtra(ARG_BIND_DEV_PWD, "123456");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev_final);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.bind_dev_title);

        mGid = getIntent().getStringExtra(ARG_BIND_GID);
        mUsername = getIntent().getStringExtra(ARG_BIND_DEV_USERNAME);
        mPwd = getIntent().getStringExtra(ARG_BIND_DEV_PWD);
        // Any value other than BIND_TYPE_RENAME_ONLY takes the normal path.
        mBindType = getIntent().getIntExtra(ARG_BIND_TYPE, 0);
        ((TextView) findViewById(R.id.tv_bind_gid)).setText(getString(R.string.bind_dev_id, mGid));
        et_dev_name = findViewById(R.id.et_dev_name);
        findViewById(R.id.btn_bind_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    void bind() {
        // Trimming means a name of only spaces counts as empty and nothing is sent.
        String name = et_dev_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(R.string.tip_input_device_name);
            return;
        }
        // The cloud knows a device as "<deviceName>@<productKey>"; binding what this account
        // already owns only renames it.
        String gid = mBindType == BIND_TYPE_RENAME_ONLY ? mUsername + "@" + mPwd : mGid;
        CwUserClient.getInstance().BindDevice(gid, name, new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                // The generic response is cast to the bind response to reach the server's device
                // record.
                AliDeviceInfo info = ((CwUserClient.CwBindDeviceResponse) response).data;
                // The device list puts the device whose name and product key this holds first.
                GlobalData.lastBindDevice = info.getDeviceName() + "@" + info.getProductKey();
                // The flag is the string "1", stored in preferences so the list screen can see it
                // after this activity is gone.
                PreferencesStoreCw.SaveBindDevSucRefresh(BindDevFinalActivity.this, "1");
                ToastUtils.showShort(R.string.bind_dev_success);
                // With false, HomeActivity itself stays open and only the activities above it
                // finish, this one included.
                ActivityUtils.finishToActivity(HomeActivity.class, false);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // The code 100103001 gets the local tip_dev_bound_by_other text; every other
                // failure shows the server's message as is.
                TipDialogs.showNormalInfoDialog(BindDevFinalActivity.this, getString(R.string.tip),
                        errorCode == 100103001 ? getString(R.string.tip_dev_bound_by_other) : msg);
            }
        });
    }
}
