/*
 * Exercises DeviceListFragment2 inside HomeActivity against a BackendServer, after
 * ServerTestBase's login in @Before. openList() finds the fragment among the home screen's
 * fragments and waits until the rows hold values that come from the backend. The tests then act
 * through the fragment: they pull to refresh through the SwipeRefreshLayout listener, post
 * EventBus messages that carry a row index, or call onItemClick with an action code. until() pumps
 * the main looper while replies arrive, and the tests then check rows, toasts, dialogs and started
 * activities. Removals are confirmed by asking the backend again through ListBindingDeviceRequest.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONPath;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CW.ListBindingDeviceRequest;
import com.quarotec.androidp2pclientwithlt.CloudStorageActivity;
import com.quarotec.androidp2pclientwithlt.CwCloudClient;
import com.quarotec.androidp2pclientwithlt.CwPanelDeviceHelper;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LT_CloudPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ServerTestBase;
import com.quarotec.androidp2pclientwithlt.UsernameLoginActivity;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Device list jobs: DeviceListFragment2 inside HomeActivity, logged in as MAIN on the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class DeviceListFlowTest extends ServerTestBase {
    /**
     * Set by openList(). It stays null until then, so row() and index() need openList() first.
     */
    private DeviceListFragment2 f;

    @Before
    public void logIn() {
        // JUnit runs superclass @Before methods first, so ServerTestBase.startServer has already
        // started the server when this login runs.
        login(MAIN, MAIN_PWD);
    }

    private void openList() {
        HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
        // The home screen hosts several fragments, so all of them are scanned for the device list.
        // If there were more than one, the last match would win.
        for (Fragment fr : home.getSupportFragmentManager().getFragments()) {
            if (fr instanceof DeviceListFragment2) f = (DeviceListFragment2) fr;
        }
        // Waits for particular field values, not just for the rows to exist, so every test starts
        // only after the NVR's channel count and the 4G camera's offline state are in place.
        until(() -> row("Shop NVR") != null && row("Shop NVR").channelNum == 2 && row("Farm 4G") != null && !row("Farm 4G").isOnline);
    }

    /**
     * Linear search by title that returns the first match or null. Titles are expected to be
     * unique among the listed devices.
     */
    private HomeDeviceListAdapter2.DeviceInfo row(String title) {
        for (HomeDeviceListAdapter2.DeviceInfo d : f.mDeviceInfoList) if (d.title.equals(title)) return d;
        return null;
    }

    /**
     * Gives -1 when the title is absent, because indexOf(null) finds nothing.
     */
    private int index(String title) {
        return f.mDeviceInfoList.indexOf(row(title));
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly.
     * This runs the fragment's refresh handler without a swipe gesture, and it depends on that
     * AndroidX field name.
     */
    private void pullToRefresh() throws Exception {
        java.lang.reflect.Field l = SwipeRefreshLayout.class.getDeclaredField("mListener");
        l.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) l.get(f.ptr_frame_layout)).onRefresh();
    }

    /** The iotIds bound to the logged-in account, as the backend has them. */
    private static List<String> bound() {
        final List<String> ids = new ArrayList<>();
        // One-element arrays let the anonymous callback change values that the lambda passed to
        // until() also reads, because captured locals must be effectively final.
        final boolean[] done = {false};
        new ListBindingDeviceRequest().request(0, new ListBindingDeviceRequest.Callback() {
            // Callbacks come on the main thread, which until() drives by idling the main looper.
            public boolean isPointToMainThread() {
                return true;
            }

            public void onSuccess(List<AliDeviceInfo> list) {
                for (AliDeviceInfo i : list) ids.add(i.getIotId());
                done[0] = true;
            }

            public void onFailed(int error, String msg) {
                // Thrown inside until()'s looper idle, so a backend failure fails the test at once
                // instead of letting it time out.
                throw new AssertionError(msg);
            }
        });
        until(() -> done[0]);
        return ids;
    }

    @Test
    public void listShowsCamerasAndNvrsAndReloads() throws Exception {
        openList();
        List<String> titles = new ArrayList<>();
        for (HomeDeviceListAdapter2.DeviceInfo d : f.mDeviceInfoList) titles.add(d.title);
        // Sorting in natural order makes the comparison independent of the list's display order.
        titles.sort(null);
        assertEquals(Arrays.asList("Farm 4G", "Front Door", "Garage", "Porch", "Shop NVR"), titles);
        assertEquals(5, f.lv_deviceList.getAdapter().getItemCount());
        assertTrue(row("Front Door").isOnline);
        assertFalse(row("Garage").isOnline);
        assertFalse(row("Farm 4G").isOnline);                // online in the cloud, but the 4G licence is refused
        assertTrue(row("Porch").sharedByOther);
        assertFalse(row("Front Door").sharedByOther);
        assertTrue(row("Shop NVR").isNVR);
        assertEquals("12", row("Shop NVR").ch_status);

        // Binding one more device on the server and refreshing should raise the list from 5 rows
        // to 6.
        server.bindDevice(MAIN, "CAM0009", "pkCam01");
        pullToRefresh();
        until(() -> f.mDeviceInfoList.size() == 6);

        // A token the backend does not accept makes the next refresh go to the login screen and
        // clear the stored token. clearStarted() first, so nextStarted() sees only what this
        // refresh starts.
        PreferencesStoreCw.SaveLoginToken(app, "stale");
        clearStarted();
        pullToRefresh();
        until(() -> UsernameLoginActivity.class.getName().equals(nextStarted()));
        assertEquals("", PreferencesStoreCw.GetLoginToken(app));
    }

    @Test
    public void renameIsCheckedAndKept() {
        openList();
        // Detaching and attaching recreates the fragment's view, so the rename below runs against
        // the recreated view.
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();   // the list's view goes and comes back
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        // The posted message carries the row index of Front Door and is expected to open an
        // AlertDialog with a text field.
        EventBus.getDefault().post(EventMsg.NewMsg(4103, index("Front Door")));
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three rejected names, each paired with its expected toast: an empty name, a name with a
        // space, and a 41-character name. The dialog must stay open after each one.
        for (String[] bad : new String[][]{{"", s(R.string.tip_input_name_first)}, {"my cam", s(R.string.tip_empty_space)},
                {"12345678901234567890123456789012345678901", s(R.string.tip_device_name_too_long)}}) {
            editIn(d).setText(bad[0]);
            d.getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        editIn(d).setText("Gate");
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> row("Gate") != null);
        assertEquals(s(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        // Refetching the device list makes DeviceManager read the nick name back from the backend,
        // so the check covers the stored name and not only the row.
        com.quarotec.androidp2pclientwithlt.CwUserClient.getInstance().GetDevicesList();
        until(() -> "Gate".equals(DeviceManager.getInstance().findDeviceFromUid("iot-cam-1").thisDevServerInfo.getNickName()));
    }

    @Test
    public void deleteAsksAsTheDeviceNeeds() {
        // Set before openList() so the fetched cloud history already holds status 1 for iot-cam-1;
        // the wait confirms it arrived.
        server.setCloudStatus("iot-cam-1", 1);
        openList();
        until(() -> CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1") != null
                && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1").getCloudStatus() == 1);
        // Each post recomputes the index with index(), because every deletion shifts the positions
        // of the rows after it.
        EventBus.getDefault().post(EventMsg.NewMsg(4104, index("Porch")));       // shared to us: at once
        until(() -> row("Porch") == null);
        EventBus.getDefault().post(EventMsg.NewMsg(4104, index("Garage")));      // asks once
        until(() -> dialogTexts().contains(s(R.string.tip_delete_device)));
        ok();
        until(() -> row("Garage") == null);
        EventBus.getDefault().post(EventMsg.NewMsg(4104, index("Front Door")));  // active cloud storage: asks twice
        until(() -> dialogTexts().contains(s(R.string.tip_delete_device)));
        ok();
        assertTrue(dialogTexts().contains(s(R.string.tip_delete_device_cloud)));
        ok();
        until(() -> row("Front Door") == null);
        // The backend's binding list must show the three removed cameras unbound and the NVR still
        // bound.
        List<String> ids = bound();
        assertFalse(ids.contains("iot-cam-1") || ids.contains("iot-cam-2") || ids.contains("iot-cam-3"));
        assertTrue(ids.contains("iot-nvr-1"));
    }

    @Test
    public void armDisarmIsKeptByTheDevice() {
        openList();
        // The starting mode must be 0, so a change after the click is visible.
        until(() -> row("Front Door").monitorMode == 0);
        f.onItemClick(null, index("Front Door"), 104);
        until(() -> s(R.string.removal_success).equals(ShadowToast.getTextOfLatestToast()));
        final Object[] props = {null};
        // Reading the properties back through CwPanelDeviceHelper checks what the device side now
        // reports, not the row's copy.
        new CwPanelDeviceHelper(app, "iot-cam-1").getProperties((ok, o) -> props[0] = o);
        until(() -> props[0] != null);
        assertEquals(1, JSONPath.eval(props[0].toString(), "$.data.MonitoringMode.value"));
    }

    @Test
    public void cloudButtonByCloudStatusAndProduct() throws Exception {
        server.setCloudStatus("iot-cam-1", 1);
        openList();
        // The cloud button's choice depends on each camera's cloud record, so the test waits until
        // records for all three cameras used below are in the history.
        until(() -> !f.iotsList.isEmpty() && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1") != null
                && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1").getCloudStatus() == 1
                && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-4g") != null
                && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-2") != null);
        clearStarted();
        // Front Door, with cloud status 1, opens playback with its iotId passed as ARG_GID.
        f.onItemClick(null, index("Front Door"), 103);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LT_CloudPlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("iot-cam-1", next.getStringExtra("ARG_GID"));
        Thread.sleep(1100);                                                      // the list drops taps within 1 s
        f.onItemClick(null, index("Farm 4G"), 103);                              // unpaid, product sold
        assertEquals(CloudStorageActivity.class.getName(), nextStarted());
        Thread.sleep(1100);
        f.onItemClick(null, index("Garage"), 103);                               // unpaid, product not sold
        // For Garage no activity starts; a dialog shows tip_can_not_buy_cloud instead.
        assertNull(nextStarted());
        assertTrue(dialogTexts().contains(s(R.string.tip_can_not_buy_cloud)));
    }
}
