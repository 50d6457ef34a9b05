/*
 * Restores process-wide state after each test. before() hooks the rule into the application's
 * activity lifecycle callbacks, so live records every activity the test creates and how far it
 * got. after() unhooks, tears those activities down newest first through Instrumentation, then
 * resets DeviceManager, the client singletons, the default EventBus, credentials and the
 * GlobalData and AppStatic fields. It ends by asserting that no EventMsg subscriber remains on the
 * bus the test used.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.blankj.utilcode.util.Utils;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertFalse;

/**
 * Every test class uses this rule: all test classes share one JVM, and static state outlives a test. After each test it
 * closes the screens the test left open (their fragments would get later tests' events) and puts the singletons back
 * as a fresh process has them.
 */
public class FreshApp extends ExternalResource implements Application.ActivityLifecycleCallbacks {
    /**
     * LinkedHashMap keeps creation order, which after() reverses. Each state follows the
     * callbacks: pause takes 2 back to 1, stop takes it to 0, and destroy removes the entry.
     */
    private final Map<Activity, Integer> live = new LinkedHashMap<>();   // activity -> 0 created, 1 started, 2 resumed
    private Application app;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(this);
        Utils.init(app);                                    // utilcode's toasts and screens: this test's app, not an earlier one
    }

    @Override
    protected void after() {
        // Unhooked before the teardown, so the pause and stop calls below cannot rewrite the
        // states being read.
        app.unregisterActivityLifecycleCallbacks(this);
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<>(live.keySet());
        // Reversed so the most recently created activity is torn down first.
        Collections.reverse(open);
        for (Activity a : open) {
            // Runs only the steps each activity still needs: resumed ones are paused, started ones
            // stopped, and all are destroyed. For example, state 1 skips pause but still gets stop
            // and destroy.
            if (live.get(a) == 2) in.callActivityOnPause(a);
            if (live.get(a) >= 1) in.callActivityOnStop(a);
            in.callActivityOnDestroy(a);
        }
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(app)) bus.unregister(app);
        DeviceManager dm = DeviceManager.getInstance();
        if (dm.mIsInit) {                                   // HomeActivity inits it again with the next test's app
            bus.unregister(dm);
            dm.dbService.close();
            dm.dbService = null;
            dm.mAppContext = null;
            dm.mIsInit = false;
        }
        synchronized (dm.lt_locker) {
            dm.devicesList.clear();
        }
        dm.cloudList.clear();
        try {                                               // the clients' caches: built again on first use
            // Clearing the static instance field makes each client's getInstance build a new one,
            // with empty caches, on first use.
            for (Class<?> c : new Class<?>[]{CwUserClient.class, CwCloudClient.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // A fresh bus too: its main-thread poster stays "active" for good when Robolectric drops the queued
            // message it was waiting on with the main looper's queue, and then no background post reaches MAIN.
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the run here rather than leaving stale singletons
            // for the next test.
            throw new AssertionError(e);
        }
        // Each field returns to the value a fresh process starts with, so a test that changes one
        // of them needs no restore of its own.
        IoTCredentialManageImpl.getInstance(app).setIoTCredential(null);
        AppStatic.APP_AREA = AppStatic.APP_AREA_CN;
        AppStatic.OWNER_ACCOUNT_DOMAIN = "https://account-cn.example";
        GlobalData.IS_INTERNATIONAL_OR_CHINA = true;
        GlobalData.initIotCountry = GlobalData.isAgreementOk = GlobalData.isPasswordWeak = GlobalData.isNetSDKInit = false;
        GlobalData.isUDPRelayModeOpen = GlobalData.developMode = GlobalData.lastShareDevice = GlobalData.judge_frequency = false;
        GlobalData.refresh_device_list_mark = GlobalData.reload_device_list_mark = false;
        GlobalData.loginUserPhone = GlobalData.lastBindDevice = "";
        GlobalData.wificfg_wifi_ssid = GlobalData.wificfg_wifi_password = GlobalData.wificfg_wifi_code = "";
        GlobalData.last_login_type = GlobalData.max_in_area_index = GlobalData.max_in_frequently_index = 0;
        GlobalData.wifi_config_type = GlobalData.P2P_LAN_SEARCH_FILTER_TYPE = 0;
        GlobalData.except_devices.clear();
        // bus was captured before defaultInstance was cleared, so this checks the subscribers of
        // the bus the test actually used.
        assertFalse("an EventBus subscriber outlived its test", bus.hasSubscriberForEvent(EventMsg.class));
    }

    @Override
    public void onActivityCreated(Activity a, Bundle b) {
        live.put(a, 0);
    }

    @Override
    public void onActivityStarted(Activity a) {
        live.put(a, 1);
    }

    @Override
    public void onActivityResumed(Activity a) {
        live.put(a, 2);
    }

    /**
     * Back to 1, so after() will stop this activity but not pause it again.
     */
    @Override
    public void onActivityPaused(Activity a) {
        live.put(a, 1);
    }

    /**
     * Only destroy remains for a stopped activity.
     */
    @Override
    public void onActivityStopped(Activity a) {
        live.put(a, 0);
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        live.remove(a);
    }
}
