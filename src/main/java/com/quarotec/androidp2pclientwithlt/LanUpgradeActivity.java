package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

import java.util.List;

/**
 * Firmware upgrade over the LAN (develop mode): the cameras LanDeviceManager has found, by serial
 * number and P2P ID, topped up every second while the screen is shown.
 */
public class LanUpgradeActivity extends BaseActivity {

    LinearLayout add_item_root;
    Handler mHandle = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            List<DeviceManager.Device> list = LanDeviceManager.getInstance().lanDeviceList;
            for (int i = add_item_root.getChildCount(); i < list.size(); i++) {
                add_item_root.addView(new SettingsItem(LanUpgradeActivity.this)
                        .initMine(R.drawable.device_upgrade, list.get(i).SerialID, list.get(i).uid, false)
                        .setLeftIconSize(32, 32));
            }
            findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            mHandle.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_upgrade);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.upgrade_firmware);
        add_item_root = findViewById(R.id.id_add_item_root);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandle.post(mRefreshRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandle.removeCallbacks(mRefreshRunnable);
    }
}
