/*
 * Shows two switch rows for a device's horizontal and vertical PTZ direction and keeps them in
 * step with the device. onCreate builds the rows, shows the spinner and schedules a single query
 * with command 1106 one second later, which is skipped if a reply has already come in. A 1106
 * reply on the default EventBus is parsed into m_ptz_direction and sets both switches. On the
 * first reply the switch listeners are bound only after that, so the initial setChecked calls send
 * nothing back. Each later toggle sends command 1103 with both current values, and onDestroy
 * removes the pending query and the bus registration.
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
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import ipc.android.sdk.com.NetSDK_Ptz_Direction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PtzDirectionActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
    Typeface mIconfont;
    public static final String ARG_SERIAL_ID =         "ARG_SERIAL_ID";
    public static final String ARG_LAN_OR_P2P =        "ARG_LAN_OR_P2P"; //如果为0则为局域网，如果为1则为p2p穿透。
    private static EventMsg.LanSettingExchangeResult result = null;
    /**
     * Stays null until the first 1106 reply is parsed. mRun checks it to decide whether to query,
     * and the switch listeners change its fields before each send.
     */
    private NetSDK_Ptz_Direction m_ptz_direction;

    @BindView(R.id.wait_spin_view) LoadingSpinView wait_spin_view;
    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)TextView toolbar_title;
    @BindView(R.id.id_settings_group_content)LinearLayout settings_group_content;

    private String mUid = "";
    private boolean isLanDev;
    private LanSettingCtrl mCtrl = null;

    private static final String TAG = "PtzDirectionActivity";
    SettingsItem siPtzLevel ,siPtzVert;
    /**
     * Row ids passed to setOnRootClickListener, one for each switch row.
     */
    private static final int PTZ_LEVEL = 1;
    private static final int PTZ_VERT = 2;
    /**
     * mRun is posted only once, from onCreate, so the query is sent at most once per screen. It is
     * not repeated if no reply comes.
     */
    Handler mHandle = new Handler();
    Runnable mRun = new Runnable() {
        @Override
        public void run() {
            // request the current PTZ direction if it has not arrived yet
            if(m_ptz_direction ==null)
                mCtrl.P2PSystemControl(1106,null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_direction);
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

        toolbar_title.setText("\u4e91\u53f0\u65b9\u5411");
        Intent intent = getIntent();
        mUid = intent.getStringExtra(ARG_SERIAL_ID);
        int arg_lan_p2p = intent.getIntExtra(ARG_LAN_OR_P2P,0);

        // A missing extra also reads as 0 and so counts as LAN. Any other value, such as 1, counts
        // as p2p.
        isLanDev = (arg_lan_p2p==0);

        // Both the delayed query and the switch listeners send through this one controller.
        mCtrl = new LanSettingCtrl(mUid,-1,"","");
        wait_spin_view.show();
        // Both rows use the same layout settings and differ only in label and id. They are added
        // in order, horizontal row first.
        siPtzLevel = new SettingsItem(this)
                .initMine(0,getString(R.string.level_horizontally), "",false,true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .showLeftIcon(false)
                .setTextContentSize(15)
                .setOnRootClickListener(this,PTZ_LEVEL);
        siPtzVert = new SettingsItem(this)
                .initMine(0,getString(R.string.vert_horizontally), "",false,true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .showLeftIcon(false)
                .setTextContentSize(15)
                .setOnRootClickListener(this,PTZ_VERT);
        settings_group_content.addView(siPtzLevel);
        settings_group_content.addView(siPtzVert);

        // The delay is in milliseconds. onDestroy removes the runnable, so closing the screen
        // within the first second cancels the query.
        mHandle.postDelayed(mRun,1000);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the back button has a listener. The right toolbar button gets the icon font but no
        // click handling.
        if (R.id.main_toolbar_iv_left == vid){
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        switch (event._msg_type)
        {
            // These events come from the app-wide default bus. Only replies with cmd 1106 are used
            // here. A body of another type throws on the cast and is only logged by the catch
            // below.
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
                try {
                    EventMsg.LanSettingExchangeResult newResult = (EventMsg.LanSettingExchangeResult) event._msg_body;
                    // Results for other commands, including the 1103 writes sent from the
                    // switches, pass through without any change.
                    if (newResult.cmd == 1106) {

                        // This is the same lock RealStreamPlayerFragment holds around its player
                        // setup, so parsing here never overlaps with that code.
                        synchronized (GlobalData.ltApiLocker) {

                            m_ptz_direction = new NetSDK_Ptz_Direction();
                            // The fresh instance is only used to call fromXML, and its cast result
                            // replaces it. If parsing throws, the catch below logs it and the
                            // spinner is not hidden.
                            m_ptz_direction = (NetSDK_Ptz_Direction) m_ptz_direction.fromXML(newResult.response);
                            // If either field is empty, the spinner hides but no listeners are
                            // bound, so the switches can be toggled without sending anything.
                            if (TextUtils.isEmpty(m_ptz_direction.level_direction) || TextUtils.isEmpty(m_ptz_direction.vert_direction)){
                                wait_spin_view.hide();
                                return;
                            }
                            // Only the exact string "1" turns a switch on. "0", "2" or any other
                            // text leaves it off.
                            if(m_ptz_direction.level_direction.equals("1"))
                                siPtzLevel.setSwitchButton().setChecked(true);
                            else
                                siPtzLevel.setSwitchButton().setChecked(false);
                            if(m_ptz_direction.vert_direction.equals("1"))
                                siPtzVert.setSwitchButton().setChecked(true);
                            else
                                siPtzVert.setSwitchButton().setChecked(false);
                            wait_spin_view.hide();
                            // The listeners are bound after the switches are set. Each one
                            // rewrites its own field and then sends both fields.
                            siPtzLevel.getSwitchButton()
                                    .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                            if (isChecked) {
                                                m_ptz_direction.level_direction = "1";
                                            } else {
                                                m_ptz_direction.level_direction = "0";
                                            }
                                            // Example: turning the horizontal switch on while
                                            // vert_direction is "0" sends new
                                            // NetSDK_Ptz_Direction(1, 0) as XML with command 1103.
                                            mCtrl.P2PSystemControl(1103,new NetSDK_Ptz_Direction(Integer.parseInt(m_ptz_direction.level_direction),Integer.parseInt(m_ptz_direction.vert_direction)).toXmlString());
                                        }
                                    });
                            siPtzVert.getSwitchButton()
                                    .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                            if (isChecked) {
                                                m_ptz_direction.vert_direction = "1";
                                            } else {
                                                m_ptz_direction.vert_direction = "0";
                                            }
                                            // The horizontal value is sent as it is now held, so
                                            // it reflects any earlier toggle of the other switch.
                                            mCtrl.P2PSystemControl(1103,new NetSDK_Ptz_Direction(Integer.parseInt(m_ptz_direction.level_direction),Integer.parseInt(m_ptz_direction.vert_direction)).toXmlString());
                                        }
                                    });
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable first stops a query from firing after the screen is gone.
        mHandle.removeCallbacks(mRun);
        EventBus.getDefault().unregister(this);
        settings_group_content.removeAllViews();
        wait_spin_view.removeAllViews();
    }

    @Override
    public void onRootClick(View v) {
        int tagv = (int) v.getTag();
    }
}
