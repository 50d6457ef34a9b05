/*
 * Drives the MAIN account's device screens under Robolectric. Most tests call openHome, tap a
 * device row, its popup menu or a switch, then assert what the next screen shows or what a
 * reopened screen reads back from the device. A bus subscriber is registered after login and
 * removed in stop; it copies two kinds of replies into mp3Reply and setReplies, which the tests
 * poll. row and menu read the home field, so they only work after openHome in the same test.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrInfoActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.NvrSubIpcAlarmSetActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.PtzDirectionActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.VideoAcquisitionActivity;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Device screens reached from the device list of the MAIN account (backend and camera stand-ins), and the slips on the way
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DeviceScreensTest extends ServerTestBase {
    private HomeActivity home;
    /**
     * Null until an event of type 12289 with cmd 65537 arrives, then that event's response;
     * volatile so the test thread that polls it sees the subscriber's write.
     */
    private volatile String mp3Reply;
    /**
     * Only ever counts up: a test takes a snapshot and waits for the counter to pass it, rather
     * than resetting it.
     */
    private volatile int setReplies;                                         // PTZ (1103) / video (524) set answers

    /**
     * Every EventMsg on the default bus arrives here. Because && short-circuits, the body is cast
     * to LanSettingExchangeResult only once the type is 12289, so events of other types with other
     * bodies pass through untouched.
     */
    @Subscribe
    public void onEvent(EventMsg msg) {
        if (msg._msg_type == 12289 && ((EventMsg.LanSettingExchangeResult) msg._msg_body).cmd == 65537) {
            mp3Reply = ((EventMsg.LanSettingExchangeResult) msg._msg_body).response;
        }
        // Counts any 1103 or 524 reply whatever it says, so the settings test learns only that the
        // camera answered; it then reopens the screen to see what value was kept.
        if (msg._msg_type == 12289 && (((EventMsg.LanSettingExchangeResult) msg._msg_body).cmd == 1103
                || ((EventMsg.LanSettingExchangeResult) msg._msg_body).cmd == 524)) setReplies++;
    }

    /**
     * Logs in before registering, so events posted during login never reach onEvent. The
     * unregister in stop keeps FreshApp's end-of-test check for leftover EventMsg subscribers from
     * failing.
     */
    @Before
    public void logIn() {
        login(MAIN, MAIN_PWD);
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    private static DeviceManager.Device dev(String uid) {
        return DeviceManager.getInstance().findDeviceFromUid(uid);
    }

    /** The home screen once the row titled title shows and its device (uid) has its abilities. */
    private void openHome(String uid, String title) {
        home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
        // && binds tighter than ||, so the condition is satisfied in two ways: isGetDeviceAbility
        // is true, or isNVR holds and subDevicesList is non-null even without abilities.
        until(() -> deviceRow(home, title) != null && (dev(uid).isGetDeviceAbility || dev(uid).isNVR && dev(uid).subDevicesList != null));
        clearStarted();                                                      // the home screen's permission request
    }

    private View row(String title) {
        View row = deviceRow(home, title);
        if (row == null) throw new AssertionError("no row " + title);
        return row;
    }

    /**
     * Opens the row's overflow through the button moreId and matches popup items by title text
     * against the string resource item. The click goes straight to the listener the shadow holds,
     * and the test fails if no title matches.
     */
    private void menu(String title, int moreId, int item) {
        row(title).findViewById(moreId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu m = popup.getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (app.getString(item).equals(m.getItem(i).getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(m.getItem(i));
                return;
            }
        }
        fail("no menu item " + app.getString(item));
    }

    /**
     * Returns the settings_item_switch inside the row-th child of id_settings_group_content,
     * counting from 0; the alarm, PTZ and video capture screens are all read through it.
     */
    private static SwitchButton switchOf(Activity a, int row) {
        return ((ViewGroup) a.findViewById(R.id.id_settings_group_content)).getChildAt(row).findViewById(R.id.settings_item_switch);
    }

    /**
     * The body is built by concatenation, so items must already be JSON text and iotId must need
     * no escaping. The \\A delimiter makes next() return the whole reply, which must contain
     * "true" with its quotes.
     */
    private void setProperties(String iotId, String items) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/panel/setProperties").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"iotId\":\"" + iotId + "\",\"items\":" + items + "}").getBytes("UTF-8"));
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"true\""));
    }

    /**
     * Posts type 8195 with an empty body, then moves the main looper 100 ms ahead so the rows are
     * rebuilt before the caller checks that a row kept its state.
     */
    private static void reloadRows() {
        EventBus.getDefault().post(EventMsg.NewMsg(8195, ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void onlineCameraTileOpensItsLiveViewWithItsIntercomType() throws Exception {
        openHome("iot-cam-1", "Front Door");
        row("Front Door").findViewById(R.id.item_root).performClick();
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(1, next.getIntExtra("ARG_ECHO_CANCELLATION", -99));    // the camera's VoiceIntercomType
        P2pIPCRealplayActivity live = opened(P2pIPCRealplayActivity.class);
        assertEquals("Front Door", text(live, R.id.toolbar_title));
        until(() -> text(live, R.id.tv_wait_stream).isEmpty());          // the stream came up
    }

    @Test
    public void offlineCameraTileToasts() throws Exception {
        openHome("iot-cam-1", "Garage");
        row("Garage").findViewById(R.id.item_root).performClick();
        assertEquals(app.getString(R.string.offline_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nvrChannelCellOpensThatChannelAndTheRowKeepsItsState() throws Exception {
        // One channel entry: DeviceName and ChannelNumber both take the index, and the last %d is
        // ChannelState.
        String ch = "{\"DeviceName\":\"NVR0001CH%d\",\"ProductKey\":\"pkNvrCh\",\"ChannelNumber\":%d,\"ChannelState\":%d}";
        StringBuilder list = new StringBuilder("[");
        // Eight entries, comma-separated after the first; only i = 2 gets ChannelState 2 and the
        // rest get 1. For example, i = 2 gives DeviceName NVR0001CH2, ChannelNumber 2,
        // ChannelState 2.
        for (int i = 1; i <= 8; i++) list.append(i > 1 ? "," : "").append(String.format(ch, i, i, i == 2 ? 2 : 1));
        setProperties("iot-nvr-1", "{\"ChannelList\":" + list + "]}");
        openHome("iot-nvr-1", "Shop NVR");
        until(() -> row("Shop NVR").findViewById(R.id.btn_expand).getVisibility() == View.VISIBLE);

        row("Shop NVR").findViewById(R.id.btn_expand).performClick();       // more than 6 channels: expanded
        reloadRows();
        assertTrue(((ExpandableLayoutItem) row("Shop NVR").findViewById(R.id.expand_item)).isOpened());

        // FreshApp sets IS_INTERNATIONAL_OR_CHINA back to true after every test, so a failure
        // before the flag is restored here does not reach later tests.
        GlobalData.IS_INTERNATIONAL_OR_CHINA = false;                        // no cloud outside the area...
        reloadRows();
        assertEquals(View.INVISIBLE, row("Shop NVR").findViewById(R.id.btn_cloud_ll).getVisibility());
        GlobalData.IS_INTERNATIONAL_OR_CHINA = true;                         // ...and back on the same row
        reloadRows();
        assertEquals(View.VISIBLE, row("Shop NVR").findViewById(R.id.btn_cloud_ll).getVisibility());

        ((ViewGroup) row("Shop NVR").findViewById(R.id.fix_channel_line2)).getChildAt(0)
                .findViewById(R.id.channel_shotScreenShow).performClick();    // cell 1 = CH2
        P2pRealplayActivity live = opened(P2pRealplayActivity.class);
        assertEquals("Shop NVR CH2", text(live, R.id.toolbar_title));
        until(() -> text(live, R.id.tv_wait_stream).isEmpty());
    }

    @Test
    public void nvrMenuOpensItsInfoAndChannelArmDisarmThatTheDeviceKeepsOrPutsBack() throws Exception {
        openHome("iot-nvr-1", "Shop NVR");
        // Waits for channel_num 2 as well as ipcOnlineUpdateSupport before using the menu, since
        // the info rows checked below include the count 2.
        until(() -> dev("iot-nvr-1").ipcOnlineUpdateSupport && dev("iot-nvr-1").channel_num == 2);
        menu("Shop NVR", R.id.btn_more_nvr, R.string.setting);
        NvrInfoActivity info = opened(NvrInfoActivity.class);
        ViewGroup rows = info.findViewById(R.id.id_settings_group_content);
        // Expected contents from top to bottom. The row count must equal their number, so an extra
        // or missing row fails before any text is compared.
        String[] values = {"Shop NVR", "NVRSN0001", "2", app.getString(R.string.online), app.getString(R.string.offline_tip)};
        assertEquals(values.length, rows.getChildCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ((TextView) rows.getChildAt(i).findViewById(R.id.settings_item_content)).getText().toString());
        }

        Thread.sleep(1000);                                                  // the list takes one tap a second
        menu("Shop NVR", R.id.btn_more_nvr, R.string.deploy_removal);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        NvrSubIpcAlarmSetActivity arm = opened(NvrSubIpcAlarmSetActivity.class);
        until(() -> switchOf(arm, 1).getVisibility() == View.VISIBLE);
        assertTrue(switchOf(arm, 0).isChecked());                           // CH1 armed (mode 0), CH2 not
        assertFalse(switchOf(arm, 1).isChecked());
        switchOf(arm, 0).toggle(false);
        until(() -> app.getString(R.string.removal_success).equals(ShadowToast.getTextOfLatestToast()));

        // A new screen built from the saved intent must read CH1 as off, which shows the change
        // outlived the first screen.
        NvrSubIpcAlarmSetActivity again = open(NvrSubIpcAlarmSetActivity.class, intent);
        until(() -> switchOf(again, 0).isShown() && switchOf(again, 1).isShown());
        assertFalse(switchOf(again, 0).isChecked());

        switchOf(again, 1).toggle();                                         // a tap on offline CH2 fails...
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> app.getString(R.string.operation_fail).equals(ShadowToast.getTextOfLatestToast()));
        int toasts = ShadowToast.shownToastCount();
        // Another second of looper time, half a second of real time and a final drain give any
        // resend time to appear before the two checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(switchOf(again, 1).isChecked());                        // ...and shows the device's mode again
        assertEquals(toasts, ShadowToast.shownToastCount());                // without sending it again
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cloudButtonOpensTheRecordsAndATappedOnePlays() throws Exception {
        // Cloud status 1 is set on the server before the home screen loads. The wait below makes
        // the client's history show it before the cloud button is tapped.
        server.setCloudStatus("iot-cam-1", 1);
        openHome("iot-cam-1", "Front Door");
        until(() -> CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1") != null
                && CwCloudClient.getInstance().GetCloudInfoFromHistory("iot-cam-1").getCloudStatus() == 1);
        row("Front Door").findViewById(R.id.btn_cloud).performClick();
        LT_CloudPlaybackActivity cloud = opened(LT_CloudPlaybackActivity.class);
        RecyclerView records = cloud.findViewById(R.id.rv_record_list);
        until(() -> records.getChildCount() == 3);

        // the time line joins each record to the centre line
        View first = records.getLayoutManager().findViewByPosition(0);
        // The first item decoration is drawn into a bitmap the size of the list. NATIVE graphics
        // mode makes Robolectric render real pixels, so they can be read back.
        Bitmap bm = Bitmap.createBitmap(records.getWidth(), records.getHeight(), Bitmap.Config.ARGB_8888);
        records.getItemDecorationAt(0).onDraw(new Canvas(bm), records, new RecyclerView.State());
        // Samples one pixel just inside the first record's left edge at its vertical middle; for
        // example, left 0, top 0 and bottom 100 give (1, 50). Any nonzero alpha counts as the line
        // being drawn there.
        assertNotEquals(0, Color.alpha(bm.getPixel(first.getLeft() + 1, (first.getTop() + first.getBottom()) / 2)));

        first.performClick();
        ShadowVideoView video = shadowOf((VideoView) cloud.findViewById(R.id.video_view));
        // The URI must contain /cloud/ followed by the camera's uid and end in .mp4; for example,
        // a path ending /cloud/iot-cam-1/x.mp4 matches.
        assertTrue(video.getVideoURIString().matches(".*/cloud/iot-cam-1/.*\\.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void settingsHubOpensPtzVideoCaptureAndCustomVoiceOnTheCamera() throws Exception {
        openHome("iot-cam-1", "Front Door");
        menu("Front Door", R.id.btn_more, R.string.setting);
        DeviceSettingsActivity hub = opened(DeviceSettingsActivity.class);
        ViewGroup rows = hub.findViewById(R.id.id_settings_group_content);
        assertEquals(3, rows.getChildCount());                              // PTZ, video capture, custom voice by the camera's caps

        for (int r = 0; r < 2; r++) {                                        // PTZ level / night see-face: toggled, kept by the camera
            rows.getChildAt(r).findViewById(R.id.settings_item_root).performClick();
            Intent intent = shadowOf(app).peekNextStartedActivity();
            Class<? extends Activity> screen = r == 0 ? PtzDirectionActivity.class : VideoAcquisitionActivity.class;
            Activity a = opened(screen);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));       // the screen asks the camera a second after it opens
            // A fresh local on each pass, so the lambdas below may capture it, which the changing
            // r would not allow; both screens are tested on their first switch.
            int row = 0;
            // Waits for the switch to show and for wait_spin_view to hide, so isChecked below
            // reads the screen after it has loaded.
            until(() -> switchOf(a, row).getVisibility() == View.VISIBLE && a.findViewById(R.id.wait_spin_view).getVisibility() != View.VISIBLE);
            boolean was = switchOf(a, row).isChecked();
            // Snapshot of the reply counter; the wait below ends on any new 1103 or 524 reply, not
            // on one tied to this exact toggle.
            int sets = setReplies;
            switchOf(a, row).toggle(false);
            until(() -> setReplies > sets);
            Activity again = open(a.getClass(), intent);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The reopened screen must finish loading and show the opposite of was (was true needs
            // false), which shows the camera kept the toggle.
            until(() -> again.findViewById(R.id.wait_spin_view).getVisibility() != View.VISIBLE && switchOf(again, row).isChecked() != was);
        }

        rows.getChildAt(2).findViewById(R.id.settings_item_root).performClick();
        RecordAudioActivity voice = opened(RecordAudioActivity.class);
        View mic = voice.findViewById(R.id.ivMic);
        // A long press, 300 ms of real time, then an ACTION_UP with down time 0 and event time 300
        // at (0, 0) releases the mic.
        mic.performLongClick();
        Thread.sleep(300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();                                   // the recorder reports its file
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> mp3Reply != null);
        assertFalse(mp3Reply.isEmpty());                                     // the camera took the recording
        assertTrue(voice.isFinishing());
    }

    @Test
    public void flowRechargeOpensThePageOfASimCamera() throws Exception {
        openHome("iot-cam-4g", "Farm 4G");
        until(() -> dev("iot-cam-4g").isQuectelSimCardSupport);
        menu("Farm 4G", R.id.btn_more, R.string.flow_recharge);
        FlowManageMentActivity page = opened(FlowManageMentActivity.class);
        assertEquals(app.getString(R.string.flow_recharge), text(page, R.id.toolbar_title));
        // The loaded URL must carry the iccid parameter with the camera's value, and the trailing
        // & requires another parameter after it.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().contains("iccid=8986031122334455667&"));
    }

    @Test
    public void alarmListShowsTheDevicesAlarmsAndClearsARecycledThumbnail() throws Exception {
        // Opened straight from an intent carrying ARG_GID and ARG_TITLE, without going through the
        // home screen.
        Intent intent = new Intent(app, AlarmListActivity.class).putExtra("ARG_GID", "iot-cam-1").putExtra("ARG_TITLE", "Front Door");
        AlarmListActivity alarms = open(AlarmListActivity.class, intent);
        RecyclerView list = alarms.findViewById(R.id.rv_alarm_list);
        until(() -> list.getChildCount() == 3);
        assertEquals("Front Door", text(alarms, R.id.toolbar_title));
        assertEquals(app.getString(R.string.motion_detect), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        SimpleDraweeView thumb = holder.itemView.findViewById(R.id.id_alarm_icon);
        // String.valueOf turns a null controller into "null", so the check cannot throw; the first
        // alarm's controller must name its /pic/a1 image.
        assertTrue(String.valueOf(thumb.getController()).contains("/pic/a1"));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 2);   // an alarm with no thumbnail
        // Rebinding the same holder to position 2 must drop the first alarm's image, so a recycled
        // row never keeps another alarm's thumbnail.
        assertFalse(String.valueOf(thumb.getController()).contains("/pic/a1"));
    }

    @Test
    public void lanLiveViewShowsTheLanCamera() throws Exception {
        Intent intent = new Intent(app, LanDeviceRealplayerActivity.class)
                .putExtra(LanDeviceRealplayerActivity.ARG_SERIAL_ID, "CAM0001@pkCam01").putExtra(LanDeviceRealplayerActivity.ARG_PLAY_TITLE, "SN0001");
        LanDeviceRealplayerActivity lan = open(LanDeviceRealplayerActivity.class, intent);
        // The toolbar shows ARG_PLAY_TITLE rather than ARG_SERIAL_ID.
        assertEquals("SN0001", text(lan, R.id.toolbar_title));
        until(() -> text(lan, R.id.tv_wait_stream).isEmpty());
    }
}
