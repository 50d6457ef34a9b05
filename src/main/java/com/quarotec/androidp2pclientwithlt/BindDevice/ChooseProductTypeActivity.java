/*
 * Lets the user pick a camera product type and starts the matching binding flow. The Wi-Fi tiles
 * set GlobalData flags and open WifiInfoInputActivity. The 4G and cable tiles, and root item 2, go
 * through a camera permission check to a QR scan. startScanID turns the scanned text into an ID
 * and opens BindDevFinalActivity with it. addType is the state shared between the click handlers
 * and onRequestPermissionsResult: it must be set before a permission request so that the granted
 * callback can start the right scan mode. StartSmartLink is a separate provisioning sequence built
 * on the Aliyun AddDeviceBiz singleton.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bertsir.zbar.Qr.ScanResult;
import cn.bertsir.zbar.QrManager;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.ExtraFunction;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

/**
 * Handles two kinds of clicks: plain view clicks for the toolbar and product tiles in onClick, and
 * SettingsItem root clicks in onRootClick, which are told apart by an Integer view tag.
 */
public class ChooseProductTypeActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.ll_camera_wifi)
    LinearLayout ll_camera_wifi;
    @BindView(R.id.ll_camera_double_wifi)
    LinearLayout ll_camera_double_wifi;
    @BindView(R.id.ll_camera_4G_wifi)
    LinearLayout ll_camera_4G_wifi;
    @BindView(R.id.ll_camera_cable)
    LinearLayout ll_camera_cable;
    @BindView(R.id.ll_camera_scan)
    LinearLayout ll_camera_scan;


    /**
     * Loaded in onCreate and set on both toolbar buttons, so their text (such as
     * R.string.icon_back) is drawn as glyphs from the icon font.
     */
    Typeface mIconfont;
    /**
     * One request code is shared by the 4G, cable and root-item scan paths, so the result handler
     * can only tell them apart through addType.
     */
    private static final int CAMERA_OK_REQ_CODE = 2000;
    private String scanCodeStr;
    private int isPress = -1;
    /**
     * Holds the scan mode pending a permission answer: 1 for the 4G tile, 2 for cable, -1 for root
     * item 2.
     */
    private int addType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev_nav);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Binding must come after setContentView and before any @BindView field is used below, or
        // those fields are still null.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(this.getString(R.string.choose_product_type));

        // Every tile is routed to onClick, where the view id selects the branch.
        main_toolbar_iv_left.setOnClickListener(this);
        ll_camera_wifi.setOnClickListener(this);
        ll_camera_double_wifi.setOnClickListener(this);
        ll_camera_4G_wifi.setOnClickListener(this);
        ll_camera_cable.setOnClickListener(this);
        ll_camera_scan.setOnClickListener(this);

    }

    /**
     * Sets the default provisioning config, registers a DeviceInfo carrying productKey with a
     * broadcast link type, and starts the add-device flow with a listener that only logs. Five
     * seconds later it sends the Wi-Fi credentials with a timeout argument of 60.
     */
    void StartSmartLink(String productKey){
        Log.d("SmartLink","productKey:"+productKey);

        ProvisionConfigParams provisionConfigParams = new ProvisionConfigParams();
        // The configuration is installed before startAddDevice so that the flow started below runs
        // with it.
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(provisionConfigParams);
        DeviceInfo mDeviceInfo = new DeviceInfo();

        mDeviceInfo.productKey = productKey;
        mDeviceInfo.deviceName = "";
        mDeviceInfo.productId = "";

        mDeviceInfo.id = "Hi";
        mDeviceInfo.linkType = "ForceAliLinkTypeBroadcast";

        // The device is set on the same singleton that startAddDevice is then called on, so this
        // order is kept.
        AddDeviceBiz.getInstance().setDevice(mDeviceInfo);
        // Every callback only logs: neither success nor failure changes the UI or starts another
        // screen.
        AddDeviceBiz.getInstance().startAddDevice(this,new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean ok, DCErrorCode dcErrorCode) {
                //IOT配网预前置检查结果
                Log.d("SmartLink","onPreCheck:"+ok);
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                //IOT配网准备结果
                Log.d("SmartLink","prepareType:"+prepareType);


            }

            @Override
            public void onProvisioning() {
                //IOT正式启动配网过程
                Log.d("SmartLink","onProvisioning:");
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                //IOT配网状态回调
                Log.d("SmartLink","provisionStatus:"+provisionStatus);
            }

            @Override
            public void onProvisionedResult(boolean ok, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                //IOT配网结果回调

                Log.d("SmartLink","onProvisionedResult:"+ok);

            }
        });

        // A Handler created here posts to the calling thread's looper, which is the main thread
        // for an activity. toggleProvision therefore runs about 5000 ms after startAddDevice, on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SmartLink","Set new password");
                AddDeviceBiz.getInstance().toggleProvision("CAM001中文", "YOUR_WIFI_PASSWORD", 60);
            }
        }, 5000);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                this.finish();
                break;
            case R.id.ll_camera_wifi:
                // Both Wi-Fi tiles set config type 4. They differ only in judge_frequency (true or
                // false) and the wifi_type extra ("1" or "2").
                GlobalData.wifi_config_type = 4;
                GlobalData.judge_frequency=true;
                intent = new Intent(ChooseProductTypeActivity.this, WifiInfoInputActivity.class);
                intent.putExtra("wifi_type","1");
                ActivityUtils.startActivity(intent);
                break;
            case R.id.ll_camera_double_wifi:
                GlobalData.wifi_config_type = 4;
                GlobalData.judge_frequency=false;
                intent = new Intent(ChooseProductTypeActivity.this, WifiInfoInputActivity.class);
                intent.putExtra("wifi_type","2");
                ActivityUtils.startActivity(intent);
                break;
            case R.id.ll_camera_4G_wifi:
                // addType is set before the permission check because, if the dialog is shown,
                // onRequestPermissionsResult reads it to decide which scan to start.
                addType = 1;
                // Without the camera permission the scan is deferred to the permission callback.
                // With it, the scan starts at once with the same mode.
                if (ContextCompat.checkSelfPermission(ChooseProductTypeActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChooseProductTypeActivity.this,
                            new String[]{android.Manifest.permission.CAMERA}, CAMERA_OK_REQ_CODE);
                } else {
                    startScanID(1);
                }
                break;
            case R.id.ll_camera_cable:
                addType = 2;
                if (ContextCompat.checkSelfPermission(ChooseProductTypeActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChooseProductTypeActivity.this,
                            new String[]{android.Manifest.permission.CAMERA}, CAMERA_OK_REQ_CODE);
                } else {
                    startScanID(2);
                }
                break;
            case R.id.ll_camera_scan:
                break;
        }
    }


    /**
     * The tag must be an Integer. A missing tag fails when it is unboxed, and a tag outside 0 to 2
     * matches no case and does nothing.
     */
    @Override
    public void onRootClick(View v) {
        Intent intent;
        switch ((Integer) v.getTag()) {
            case 0:
                // Tags 0 and 1 set the LAN search filter to tag+1 and pass the tag itself as
                // ARG_PRODUCT_TYPE to BindDevNavActivity.
                GlobalData.P2P_LAN_SEARCH_FILTER_TYPE = 1;
                intent = new Intent(ChooseProductTypeActivity.this, BindDevNavActivity.class);
                intent.putExtra("ARG_PRODUCT_TYPE", 0);
                ActivityUtils.startActivity(intent);
                break;
            case 1:
                GlobalData.P2P_LAN_SEARCH_FILTER_TYPE = 2;
                intent = new Intent(ChooseProductTypeActivity.this, BindDevNavActivity.class);
                intent.putExtra("ARG_PRODUCT_TYPE", 1);
                ActivityUtils.startActivity(intent);
                break;
            case 2:
                // Setting -1 here overwrites any value left by an earlier tile tap, so the
                // permission callback starts mode -1.
                addType = -1;
                if (ContextCompat.checkSelfPermission(ChooseProductTypeActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChooseProductTypeActivity.this,
                            new String[]{android.Manifest.permission.CAMERA}, CAMERA_OK_REQ_CODE);
                } else {
                    startScanID(-1);
                }
                break;


        }
    }


    /**
     * Any exception thrown while starting the scan is caught and printed, so a failure here does
     * not crash the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case CAMERA_OK_REQ_CODE:
                    // An empty grantResults, as when the request is interrupted, or a denial,
                    // starts no scan.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The scan mode is chosen from addType, which the tile or root item
                        // tapped before the request sets: 1, -1 for the root item, else 2.
                        if(addType == 1)
                            startScanID(1);
                        else if(addType == -1)
                            startScanID(-1);
                        else
                            startScanID(2);

                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a scan config from three string resources and two flags, then starts the scanner in
     * the given mode (1, 2 or -1). The result arrives asynchronously in the callback below.
     */
    private void startScanID(int mode) {
        QrManager.getInstance().init(ExtraFunction.buildQrScanConfig(getString(R.string.scan_qrcode_exist),
                getString(R.string.tip_put_qr_code_in_box), getString(R.string.tip_select_qr_image), false, true)).startScan1(mode, ChooseProductTypeActivity.this, new QrManager.OnScanResultCallback() {
            @Override
            public void onScanSuccess(ScanResult result) {

                Log.i("QRCode", "onScanSuccess: "+result.getContent());
                // Empty or null scan content is ignored and no screen is opened.
                if(TextUtils.isEmpty(result.getContent())) return;

                String p2pID = result.getContent();

                // 二维码为网址时,取"index.html?bing="之后的部分作为P2PID
                int index = p2pID.lastIndexOf("index.html?bing=");
                // "index.html?bing=" is 16 characters long, so everything up to and including the
                // last occurrence is removed. For example, in "xyz/index.html?bing=ABC123" the
                // index is 4, chars 0..20 are cut, and "ABC123" remains. Content without the
                // marker passes through unchanged.
                if (index >= 0) {
                    StringBuilder sb = new StringBuilder(p2pID);
                    sb.replace(0, 16 + index, "");
                    p2pID = sb.toString();
                }
                Log.d("QRCode","onScanSuccess:p2pID:"+p2pID);


                // The extracted ID is passed along with the fixed username "admin" and password
                // "123456" as the device credentials for the final binding step.
                Intent intent = new Intent(ChooseProductTypeActivity.this, BindDevFinalActivity.class);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, p2pID);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, "admin");
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, "123456");

                ActivityUtils.startActivity(intent);

            }

            @Override
            public void onOpenInputDialog(AppCompatActivity activity) {
            }
        });
    }
}
