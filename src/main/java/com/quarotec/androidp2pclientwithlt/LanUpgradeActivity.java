/*
 * Reuses LanDeviceListActivity's polling and swaps only the title and the row.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;

/**
 * Firmware upgrade over the LAN (develop mode): the cameras LanDeviceManager has found, by serial
 * number and P2P ID, topped up every second while the screen is shown.
 */
public class LanUpgradeActivity extends LanDeviceListActivity {
    @Override
    protected int title() {
        return R.string.upgrade_firmware;
    }

    /**
     * These rows get no click listener, so tapping one does nothing. The serial number is the main
     * text and the P2P ID the second.
     */
    @Override
    protected SettingsItem row(DeviceManager.Device dev) {
        return new SettingsItem(this).initMine(R.drawable.device_upgrade, dev.SerialID, dev.uid, false).setLeftIconSize(32, 32);
    }
}
