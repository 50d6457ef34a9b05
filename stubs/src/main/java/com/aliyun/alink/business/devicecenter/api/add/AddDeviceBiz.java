// Stand-in for the Aliyun IoT device-centre provisioning SDK class com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
// (the IoT platform is not rebuilt): broadcast provisioning ends when no device answers within the timeout, since
// the simulated cameras are set up by sound wave only. Callbacks come on the main thread.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public class AddDeviceBiz {
    private static final AddDeviceBiz instance = new AddDeviceBiz();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return instance;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /** Checks the device set; a valid one waits for the Wi-Fi credentials (prepare type 1). */
    public void startAddDevice(Context context, IAddDeviceListener listener) {
        this.listener = listener;
        boolean ok = device != null && device.productKey != null && !device.productKey.isEmpty();
        main.post(() -> {
            listener.onPreCheck(ok, ok ? null : new DCErrorCode("PRE_CHECK_FAIL", "no product key"));
            if (ok) listener.onProvisionPrepare(1);
        });
    }

    /** Broadcasts the Wi-Fi credentials for timeoutSec seconds. */
    public void toggleProvision(String ssid, String password, int timeoutSec) {
        IAddDeviceListener l = listener;
        DeviceInfo d = device;
        if (l == null) return;
        main.post(() -> {
            l.onProvisioning();
            l.onProvisionStatus(new ProvisionStatus("BROADCASTING " + ssid));
        });
        main.postDelayed(() -> l.onProvisionedResult(false, d, new DCErrorCode("PROVISION_TIMEOUT",
                "no device answered in " + timeoutSec + " s")), timeoutSec * 1000L);
    }
}
