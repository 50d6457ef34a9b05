/*
 * Shows a device's video capture settings as switch rows and keeps them in step with the device
 * through LanSettingCtrl. onCreate builds the rows, shows the spinner and schedules mRun, which
 * sends command 501 after one second if no config has arrived yet. Replies come back as EventBus
 * messages, handled on the main thread by Event. Event parses the XML into m_video_config, sets
 * each switch and hides the spinner. Only then does it attach listeners that send the changed
 * capture fields back with command 524. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_Ptz_Direction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAcquisitionActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
    /**
     * onCreate reads this extra into mUid, which is the only per-device value given to
     * LanSettingCtrl.
     */
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";// 用来传递设备的serialid
    private static final int VIDEO_ACQUISITION = 1;
    /**
     * Last LAN settings reply seen by Event; because it is static, every instance of this activity
     * shares it.
     */
    private static EventMsg.LanSettingExchangeResult result;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.id_settings_group_content)
    LinearLayout settings_group_content;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    private NetSDK_Ptz_Direction m_ptz_direction;
    /**
     * Null until the first command 501 reply is parsed; mRun checks it to decide whether to
     * request, and both switch listeners edit and resend it.
     */
    NetSDK_Media_Video_Config m_video_config;
    private SettingsItem siAntiFlicker;
    private SettingsItem siANightSeeFace;
    SettingsItem siPtzLevel;
    SettingsItem siPtzVert;
    private String mUid = "";
    private LanSettingCtrl mCtrl;
    Typeface mIconfont;
    Handler mHandle = new Handler();
    /**
     * mHandle was created on the main thread, so this runs there too and its read of
     * m_video_config cannot race with Event.
     */
    Runnable mRun = new Runnable() {
        @Override
        public void run() {
            // 延时后若仍未获取到配置则请求一次
            if(m_video_config == null){
                mCtrl.P2PGetDevConfig(501,null);
            }
        }
    };
    private static final String TAG = "VideoAcquisitionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_acquisition);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        toolbar_title.setText("\u89c6\u9891\u91c7\u96c6");

        Intent intent = this.getIntent();
        mUid = intent.getStringExtra(ARG_SERIAL_ID);
        // The controller is created before mRun is posted, so the delayed request always has one
        // to use.
        mCtrl = new LanSettingCtrl(mUid,-1,"","");

        siAntiFlicker = new SettingsItem(this).initMine(0,getString(R.string.resistance_to_flash),
                "",false,true)
                .setRootPaddingTopBottom(12,12)
                .showLeftIcon(false)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this, -1);

        siANightSeeFace = new SettingsItem(this).initMine(0,getString(R.string.night_see_face),
                "",false,true)
                .setRootPaddingTopBottom(12,12)
                .showLeftIcon(false)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this, -1);

        // The anti-flicker row is added only in develop mode, but the item is always created, so
        // Event still sets and listens on its switch.
        if(GlobalData.developMode) {
            settings_group_content.addView(siAntiFlicker);
        }
        settings_group_content.addView(siANightSeeFace);

        // The spinner stays up until Event handles a command 501 reply.
        wait_spin_view.show();
        mHandle.postDelayed(mRun,1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }


    /**
     * MAIN thread mode delivers this on the UI thread, so the switch and spinner calls below may
     * touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
                result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                // Replies to any other command, including the 524 writes, are ignored here.
                if (result.cmd == 501) {
                    synchronized (GlobalData.ltApiLocker) {
                        m_video_config = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(result.response);
                        // If either capture field is empty, the config counts as not received. A
                        // timeout tip is shown, and break leaves the switch and releases the lock
                        // with no listeners attached, so the switches send nothing.
                        if(TextUtils.isEmpty(m_video_config.capture.ForctAntiflicker) || TextUtils.isEmpty(m_video_config.capture.ispadvmode)){
                            ToastUtils.showShort(R.string.tip_get_config_timeout);
                            wait_spin_view.hide();
                            break;
                        }
                        // Only the string "1" turns a switch on; any other non-empty value turns
                        // it off.
                        if(m_video_config.capture.ForctAntiflicker.equals("1")) {
                            siAntiFlicker.setSwitchButton().setChecked(true);
                        }
                        else {
                            siAntiFlicker.setSwitchButton().setChecked(false);
                        }
                        if(m_video_config.capture.ispadvmode.equals("1")) {
                            siANightSeeFace.setSwitchButton().setChecked(true);
                        }
                        else {
                            siANightSeeFace.setSwitchButton().setChecked(false);
                        }
                        wait_spin_view.hide();
                        // Listeners are attached after the initial setChecked calls, so loading
                        // the config does not itself send a write to the device.
                        siAntiFlicker.getSwitchButton().setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                if(isChecked) {
                                    m_video_config.capture.ForctAntiflicker = "1";
                                }
                                else {
                                    m_video_config.capture.ForctAntiflicker = "0";
                                }
                                // Both listeners call addHead(false) and then send the capture XML
                                // with command 524, so each toggle resends the whole capture
                                // section with one field changed.
                                m_video_config.addHead(false);
                                mCtrl.P2PSetDevConfig(524, m_video_config.getCaptureXMLString());
                            }
                        });
                        siANightSeeFace.getSwitchButton().setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                if(isChecked) {
                                    m_video_config.capture.ispadvmode = "1";
                                }
                                else {
                                    m_video_config.capture.ispadvmode = "0";
                                }
                                m_video_config.addHead(false);
                                mCtrl.P2PSetDevConfig(524, m_video_config.getCaptureXMLString());
                            }
                        });
                    }
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops Event from reaching this activity's views after it is destroyed.
        EventBus.getDefault().unregister(this);
        settings_group_content.removeAllViews();
    }

    @Override
    public void onRootClick(View view) {
        // Every tag falls to default, so root taps are ignored; the cast needs the tag to be an
        // Integer, or unboxing throws.
        switch ((int)view.getTag()) {
            default:
                break;
        }
    }

}
