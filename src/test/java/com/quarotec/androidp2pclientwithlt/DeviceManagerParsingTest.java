/*
 * Runs DeviceManager's static name, key and capability parsers and Device's ability parser
 * directly, with the FreshApp rule applied to each test. The test object registers on the default
 * EventBus around each test and records every EventMsg it gets, so assertions can check which
 * message type parsing posted. For NVR parsing, the singleton's devicesList is filled by hand
 * first, because channels are matched against it.
 */
package com.quarotec.androidp2pclientwithlt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// DeviceManager's helpers: names, packed keys, NVR channel lists and the ability string
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerParsingTest {
    @org.junit.Rule
    public final FreshApp fresh = new FreshApp();

    /**
     * With EventBus's default POSTING mode, a message posted on the test thread is added before
     * post returns.
     */
    private final List<EventMsg> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMsg msg) {
        events.add(msg);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps this instance from collecting events after its test ends.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void deviceNameAreaSuffix() {
        DeviceManager.Device dev = new DeviceManager.Device("u1");
        dev.titleName = "Door";
        // The area goes after a dash only when areaName is set; an empty room keeps the plain
        // title. getTitleName removes only a trailing dash, getAreaName returns the middle part of
        // "A-B-C", and a name with no dash has an empty area.
        assertEquals("Door", DeviceManager.DeviceName.fromChangeName(dev, "Door"));
        dev.areaName = "Hall";
        assertEquals("Gate-Hall", DeviceManager.DeviceName.fromChangeName(dev, "Gate"));
        assertEquals("Door-Yard", DeviceManager.DeviceName.fromChangeRoom(dev, "Yard", "ignored"));
        assertEquals("Door", DeviceManager.DeviceName.fromChangeRoom(dev, "", "ignored"));
        assertEquals("Door", DeviceManager.DeviceName.getTitleName("Door-"));
        assertEquals("Door-Hall", DeviceManager.DeviceName.getTitleName("Door-Hall"));
        assertEquals("B", DeviceManager.DeviceName.getAreaName("A-B-C"));
        assertEquals("", DeviceManager.DeviceName.getAreaName("Door"));
    }

    @Test
    public void openKeyPacksNegativeIndices() {
        DeviceManager.Device dev = new DeviceManager.Device("u1");
        dev.commonlyUsed = -1;
        dev.inAreaIndex = 0;
        dev.devTypeIndex = 2;
        String key = DeviceManager.OpenKeyStrName.fromChangeRoom(dev, "", "Cam");
        // After the name, the key holds commonlyUsed, inAreaIndex and devTypeIndex, each after an
        // "S", with a minus written as "M": -1, 0, 2 gives "CamSM1S0S2".
        assertEquals("CamSM1S0S2", key);
        assertEquals(-1, DeviceManager.OpenKeyStrName.getCommUsedIndex(key));
        assertEquals(0, DeviceManager.OpenKeyStrName.getInAreaIndex(key));
        assertEquals(2, DeviceManager.OpenKeyStrName.getDevTypeIndex(key));
        // A missing field reads back as -1 for commonly used and as 0 for the type index.
        assertEquals(-1, DeviceManager.OpenKeyStrName.getCommUsedIndex("Cam"));
        assertEquals(0, DeviceManager.OpenKeyStrName.getDevTypeIndex("CamS1"));
    }

    @Test
    public void nvrChannelListBuildsChannels() {
        DeviceManager.Device nvr = new DeviceManager.Device("nvr1");
        nvr.isNVR = true;
        nvr.titleName = "Garage";
        DeviceManager.Device ch1 = new DeviceManager.Device("c1"), ch2 = new DeviceManager.Device("c2");
        ch1.username = "dn1";
        ch2.username = "dn2";
        ch1.password = ch2.password = "pk";
        // Channels are found only in the singleton's list, where each device's username must equal
        // DeviceName and its password must equal ProductKey.
        DeviceManager.getInstance().devicesList.add(ch1);
        DeviceManager.getInstance().devicesList.add(ch2);
        String caps = "{\"time\":1,\"value\":[{\"DeviceName\":\"dn1\",\"ProductKey\":\"pk\",\"ChannelNumber\":1,\"ChannelState\":1},"
                + "{\"DeviceName\":\"gone\",\"ProductKey\":\"pk\",\"ChannelNumber\":2,\"ChannelState\":0},"
                + "{\"DeviceName\":\"dn2\",\"ProductKey\":\"pk\",\"ChannelNumber\":3,\"ChannelState\":2}]}";
        DeviceManager.parseCapFuns(nvr, caps);

        assertEquals(3, nvr.channel_num);
        assertEquals("12", nvr.channel_status);
        // Only the two entries with a matching device become sub-devices, in order; a matched
        // channel is renamed to the NVR title plus its channel number, and one EventMsg of type
        // 8194 is posted with the NVR uid as its body.
        assertEquals(2, nvr.subDevicesList.size());
        assertEquals("c2", nvr.subDevicesList.get(1).uid);
        assertEquals("Garage[CH3]", ch2.titleName);
        assertTrue(nvr.isCapSet);
        assertEquals(8194, events.get(0)._msg_type);
        assertEquals("nvr1", events.get(0)._msg_body);

        DeviceManager.Device cam = new DeviceManager.Device("cam");
        // Text that is not JSON is kept whole as capFuncs, and no sub-device list is created.
        DeviceManager.parseCapFuns(cam, "storage_support");
        assertEquals("storage_support", cam.capFuncs);
        assertEquals(null, cam.subDevicesList);
    }

    @Test
    public void abilityStringSetsFlags() {
        DeviceManager.Device dev = new DeviceManager.Device("cam");
        dev.mobleLicense = false;
        dev.parseAbilityString("storage_support,wireless_station,ptz_control,ptz_all_ctrl,ptz_zoom,light_two_pwm,scare_off,aec_enable");
        // With ptz_control, ptz_all_ctrl and ptz_zoom the level is 1; ptz_control alone gives 3,
        // the first two together give 4, and an empty string gives 0. Parsing also sets
        // mobleLicense and posts type 8195 last.
        assertTrue(dev.suppotSD && dev.suppotWifi && dev.suppotLight && dev.suppotScareOff && dev.supportAec_Enable);
        assertEquals(1, dev.suppotPtz);
        assertTrue(dev.mobleLicense);
        assertEquals(8195, events.get(events.size() - 1)._msg_type);

        dev.parseAbilityString("ptz_control");
        assertEquals(3, dev.suppotPtz);
        assertFalse(dev.suppotSD || dev.suppotLight);
        assertTrue(dev.suppotScareOff);                       // never cleared once set
        dev.parseAbilityString("ptz_control,ptz_all_ctrl");
        assertEquals(4, dev.suppotPtz);
        dev.parseAbilityString("");
        assertEquals(0, dev.suppotPtz);
    }

    @Test
    public void failedAbilityQueryKeepsOneNoticeTimer() throws Exception {
        java.lang.reflect.Field f = DeviceManager.Device.class.getDeclaredField("timer");
        f.setAccessible(true);
        // An empty uid reaches no camera, so every query fails and the failure path starts its
        // resend timer.
        DeviceManager.Device dev = new DeviceManager.Device("");   // no camera answers: every query fails
        dev.sendNoticeToDev();
        ServerTestBase.until(() -> get(f, dev) != null);
        java.util.Timer first = (java.util.Timer) get(f, dev);
        dev.sendNoticeToDev();
        // The second call must install a new timer; scheduling on the first one must then throw
        // IllegalStateException, which Timer raises once it is cancelled.
        ServerTestBase.until(() -> get(f, dev) != first);
        try {
            first.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            org.junit.Assert.fail("the replaced timer still resends");
        } catch (IllegalStateException cancelled) {
        }
        ((java.util.Timer) get(f, dev)).cancel();
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the lambdas passed to
     * until can call it.
     */
    private static Object get(java.lang.reflect.Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
