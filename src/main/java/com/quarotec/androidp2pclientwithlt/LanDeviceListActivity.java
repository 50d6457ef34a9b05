/*
 * Shows one row per camera in LanDeviceManager.lanDeviceList and opens the live view of the one
 * tapped. A Runnable on a Handler of the main thread adds rows for devices found since its last
 * run, then posts itself again. onStart starts this loop and onStop ends it, so it runs only while
 * the screen is started. title() and row() are the hooks LanUpgradeActivity overrides to reuse the
 * same polling with other rows.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

import java.util.List;

/**
 * The cameras LanDeviceManager has found on the LAN; a tapped one plays in
 * LanDeviceRealplayerActivity. The search goes on in the background, so the rows are topped up
 * every second while the screen is shown.
 */
public class LanDeviceListActivity extends BaseActivity implements SettingsItem.OnRootClickListener {

    LinearLayout add_item_root;
    Handler mHandle = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            List<DeviceManager.Device> list = LanDeviceManager.getInstance().lanDeviceList;
            // Rows are only ever appended, and the child count is also the index of the first
            // device not yet shown: with 3 rows and 5 devices, rows for devices 3 and 4 are added.
            // This holds because the list is only added to and LanDeviceManager skips duplicate
            // IDs.
            for (int i = add_item_root.getChildCount(); i < list.size(); i++) {
                add_item_root.addView(row(list.get(i)));
            }
            findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            // Posting again from inside run() keeps the loop going; only the removeCallbacks in
            // onStop ends it.
            mHandle.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_device_list);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_title)).setText(title());
        // Set once per activity, and rows already added survive stop and start, so after onStart
        // the loop carries on from the existing row count instead of rebuilding.
        add_item_root = findViewById(R.id.id_add_item_root);
    }

    protected int title() {
        return R.string.preview_lan_device;
    }

    /**
     * The Device is given to the row as its tag, which onRootClick casts back to read uid and
     * titleName.
     */
    protected SettingsItem row(DeviceManager.Device dev) {
        return new SettingsItem(this).initMine(R.drawable.settings_wifi, dev.titleName, dev.uid, true)
                .setLeftIconSize(32, 32).setOnRootClickListener(this, dev);
    }

    @Override
    public void onStart() {
        super.onStart();
        // post rather than postDelayed, so the first fill happens at once instead of a second
        // later.
        mHandle.post(mRefreshRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandle.removeCallbacks(mRefreshRunnable);
    }

    @Override
    public void onRootClick(View v) {
        DeviceManager.Device dev = (DeviceManager.Device) v.getTag();
        Intent intent = new Intent(this, LanDeviceRealplayerActivity.class);
        intent.putExtra(LanDeviceRealplayerActivity.ARG_SERIAL_ID, dev.uid);
        intent.putExtra(LanDeviceRealplayerActivity.ARG_PLAY_TITLE, dev.titleName);
        ActivityUtils.startActivity(intent);
    }
}
