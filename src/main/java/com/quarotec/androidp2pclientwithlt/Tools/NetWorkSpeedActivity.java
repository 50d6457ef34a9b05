/*
 * Shows the signal strength of the current Wi-Fi connection on a screen opened with a "wifiName"
 * extra, whose value is kept as the SSID. Tapping the detection button disables it and calls
 * checkWifiState. That method labels the reading, stores it in the static lastRssiDbm and
 * re-enables the button. onClick then turns the needle image by an angle derived from that
 * reading. The toolbar's back glyph finishes the activity, and onCreate binds the views before
 * getData and initView use them.
 */
package com.quarotec.androidp2pclientwithlt.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

public class NetWorkSpeedActivity extends Activity implements View.OnClickListener
{

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.tv_current_display)
    TextView tv_current_display;
    @BindView(R.id.tv_warn)
    TextView tv_warn;
    @BindView(R.id.iv_index)
    ImageView iv_index;
    @BindView(R.id.btn_detetion)
    Button btn_detetion;
    @BindView(R.id.tv_display_db)
    TextView tv_display_db;
    @BindView(R.id.tv_show_net_speed)
    TextView tv_show_net_speed;
    private boolean flag = true;
    /**
     * Icon font loaded from assets in onCreate; the back button's text, set to R.string.icon_back
     * in initView, is drawn as a glyph in this font.
     */
    Typeface mIconfont;
    private String mSsid;
    private String mWifiPsw;
    /**
     * Last RSSI in dBm from checkWifiState, or 0 when Wi-Fi was not connected; onClick treats 0 as
     * no reading. Being static, it is shared by every instance of this activity.
     */
    private static float lastRssiDbm;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work_speed);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        ButterKnife.bind(this);
        getData();
        initView();

    }

    /**
     * Copies the SSID passed under the "wifiName" key into mSsid, and requests finish() when the
     * intent or the extra is missing or empty.
     */
    private void getData ()
    {
        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
        }
        String wifiName = intent.getStringExtra("wifiName");
        if (TextUtils.isEmpty(wifiName))
        {
            finish();
        }
        mSsid = wifiName;

    }

    /**
     * Both buttons share this activity as click handler, and onClick tells them apart by view id.
     */
    private void initView ()
    {
        btn_detetion.setOnClickListener(this);
        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText("Wifi检测");
    }


    //网络判断
    public boolean isWifiConnect ()
    {
        // True only when the Wi-Fi network info reports connected; a device on mobile data alone
        // gives false.
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
        {
            return true;
        }
        return false;
    }

    /**
     * Sorts the RSSI into four bands: (-50, 0) strongest, (-70, -50] strong, (-80, -70] a little
     * weak, [-100, -80] weak, and shows the warning only for the two weak bands. For example, -65
     * falls in the strong band and hides the warning. A reading outside -100..-1 matches no band,
     * so the label and warning keep what they showed before.
     */
    public void checkWifiState ()
    {

        if (isWifiConnect())
        {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int dbm = info.getRssi();
            // Shown as, for example, "(-65db)", the raw integer from WifiInfo.getRssi().
            tv_display_db.setText("(" + dbm + "db)");
            lastRssiDbm = dbm;

            if (dbm > -50 && dbm < 0)
            {
                tv_current_display.setText(getString(R.string.detetion_current_strongest));
                tv_warn.setVisibility(View.GONE);
            } else if (dbm > -70 && dbm <= -50)
            {
                tv_current_display.setText(getString(R.string.detetion_current_strong));
                tv_warn.setVisibility(View.GONE);
            } else if (dbm > -80 && dbm <= -70)
            {
                tv_current_display.setText(getString(R.string.detetion_current_litte_weak));
                tv_warn.setVisibility(View.VISIBLE);
            } else if (dbm >= -100 && dbm <= -80)
            {
                tv_current_display.setText(getString(R.string.detetion_current_weak));
                tv_warn.setVisibility(View.VISIBLE);
            }

        } else
        {
            ToastUtils.showShort(getString(R.string.detetion_no_wifi));
            // 0 marks no reading, so onClick leaves the needle where it is.
            lastRssiDbm = 0;
        }

        // Runs on both branches, so the button is enabled again before control returns to onClick.
        btn_detetion.setEnabled(true);
        btn_detetion.setText(getResources().getText(R.string.detetion_start));
    }

    /**
     * Turns the needle from 0 to 180 degrees in proportion to wifiSpeed on a 0-100 scale, clamping
     * larger values to 100. onClick passes the absolute RSSI, so -65 dBm gives 65 / 100 * 180 =
     * 117 degrees, and -120 clamps to 180. The pivot sits at 74.8% of the image width and half its
     * height.
     */
    private void ivRotate (double wifiSpeed)
    {


        double clampedSpeed = 0;
        if (wifiSpeed > 100)
        {
            clampedSpeed = 100;
        } else
        {
            clampedSpeed = wifiSpeed;
        }

        // Each run starts again from 0 degrees; setFillAfter keeps the needle at the end angle
        // after the 1.5 s animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, ((int) clampedSpeed / (float) 100) * 180, Animation.RELATIVE_TO_SELF, 0.748f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setFillAfter(true);
        iv_index.startAnimation(rotateAnimation);

    }


    @Override
    public void onClick (View v)
    {

        switch (v.getId())
        {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_detetion:
                // Disabled and relabelled while checkWifiState runs; checkWifiState itself
                // restores the enabled state and the start label.
                btn_detetion.setEnabled(false);
                btn_detetion.setText(getResources().getText(R.string.detetion_testing));
                checkWifiState();
                // No connected reading now, so there is nothing to turn the needle to.
                if (lastRssiDbm == 0)
                {
                    return;
                }
                ivRotate((Math.abs(lastRssiDbm)));
                break;
        }

    }
}
