/*
 * Walks the device-adding flows and the tool screens under Robolectric, with native graphics so
 * that QR bitmaps can be drawn and decoded with ZXing. No screen here is launched by the app's own
 * navigation. Each step takes the intent the previous screen started from the shadow application
 * and builds that activity with open, which also keeps the controller in lastOpened for later
 * lifecycle calls. A QR code reaches the scan screen as a PNG picked from the cache directory. The
 * cloud side is read back through ListBindingDeviceRequest.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevFinalActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.ChooseProductTypeActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.DeviceScanQrCodeActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.IpcWifiConnectionActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.LanSearchP2pDevsActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.WifiInfoInputActivity;
import com.quarotec.androidp2pclientwithlt.CW.AliDeviceInfo;
import com.quarotec.androidp2pclientwithlt.CW.ListBindingDeviceRequest;
import com.quarotec.androidp2pclientwithlt.Tools.NetWorkSpeedActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.bertsir.zbar.QRActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Adding devices (Wi-Fi QR + sound wave, cloud detection, QR picture, LAN search) and the tools list,
// with the QR screen's countdown
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceAndToolsTest extends ServerTestBase {
    static final String MAIL = "user@example.com";  // no devices, so the QR screen sees none as new

    @Before
    public void sdk() {
        // Every data source reports a length of 3000 ms and prepares with no delay, so the shadow
        // player has media info for the voice prompt the screens play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));  // the voice prompt
    }

    /**
     * The controller of the screen built last by open, kept because open returns only the
     * activity; a test saves it before the next open replaces it.
     */
    ActivityController<?> lastOpened;

    /** The last started screen of that class (other intents on the way are dropped). */
    <T extends Activity> T open(Class<T> cls) {
        // The whole queue of started intents is drained and the last match is kept, so intents for
        // other classes are dropped and a later open cannot see them.
        Intent i, found = null;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertTrue("not started: " + cls.getSimpleName(), found != null);
        // setup runs create, start and resume with the intent the app started, so the screen gets
        // the extras it was given.
        ActivityController<T> c = Robolectric.buildActivity(cls, found).setup();
        lastOpened = c;
        return c.get();
    }

    /**
     * Looks without removing, so a following open still finds the same intent.
     */
    Intent peek() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** The SettingsItem row whose texts contain s. */
    static View row(Activity a, String s) {
        // Each child row's texts are concatenated by collect; the row's settings_item_root is
        // returned for the first match, which is the view the tests click, or null so that until
        // can keep polling.
        ViewGroup root = a.findViewById(R.id.id_add_item_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(root.getChildAt(i), sb);
            if (sb.toString().contains(s)) return root.getChildAt(i).findViewById(R.id.settings_item_root);
        }
        return null;
    }

    static String decode(Bitmap b) throws Exception {
        // The reader needs a white quiet zone, so the bitmap is copied into a pixel array with a
        // 40 px margin on every side. For 300 x 300 the array is 380 x 380, with stride 380 and
        // the first pixel at offset 40 x 380 + 40 = 15240.
        int w = b.getWidth(), h = b.getHeight(), m = 40;
        int[] px = new int[(w + 2 * m) * (h + 2 * m)];
        java.util.Arrays.fill(px, 0xFFFFFFFF);  // a quiet zone round the code
        b.getPixels(px, m * (w + 2 * m) + m, w + 2 * m, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, px)))).getText();
    }

    /** The scan screen now open reads a picture holding a QR code of content. */
    void scanPicture(String content) throws Exception {
        // Renders the content as a 300 x 300 module matrix, pixel by pixel, in black on white,
        // then saves it as a lossless PNG so the scan screen decodes exactly these pixels.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        QRActivity scan = open(QRActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the first Button among the content root's direct children, then answers the
        // activity it started for a result with the PNG's file Uri, as a gallery pick would.
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i) instanceof Button) { root.getChildAt(i).performClick(); break; }
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    List<AliDeviceInfo> cloudDevices() {
        // The callbacks fill a one-slot array that until polls; success stores the account's bound
        // devices, and failure stores the error code instead.
        final Object[] out = {null};
        new ListBindingDeviceRequest().request(0, new ListBindingDeviceRequest.Callback() {
            public boolean isPointToMainThread() { return true; }
            public void onSuccess(List<AliDeviceInfo> list) { out[0] = list; }
            public void onFailed(int error, String msg) { out[0] = error; }
        });
        until(() -> out[0] != null);
        @SuppressWarnings("unchecked") List<AliDeviceInfo> l = (List<AliDeviceInfo>) out[0];
        return l;
    }

    DeviceScanQrCodeActivity wifiSetup(String ssid, String pwd) {
        // Starts from the Wi-Fi camera tile, types the network, and checks the camera_type extra
        // with peek before open consumes the intent.
        Robolectric.buildActivity(ChooseProductTypeActivity.class).setup().get().findViewById(R.id.ll_camera_wifi).performClick();
        WifiInfoInputActivity in = open(WifiInfoInputActivity.class);
        type(in, R.id.et_wifi_ssid, ssid);
        type(in, R.id.et_wifi_password, pwd);
        in.findViewById(R.id.btn_next).performClick();
        assertEquals("1", peek().getStringExtra("camera_type"));  // the tile's wifi_type
        return open(DeviceScanQrCodeActivity.class);
    }

    @Test
    public void wifiTileQrFramesCarryTheNetworkAndTheSoundWaveBringsTheCameraOntoTheLan() throws Exception {
        login(MAIL, "mail_pass1");
        DeviceScanQrCodeActivity qr = wifiSetup("HomeNet", "pw123456");
        String[] parts = null;
        // The QR screen cycles frames of the form "i/n;chunk". The first decoded frame sizes the
        // array to n, and each chunk goes into slot i-1; the loop stops once no slot is null, or
        // after 30 looper seconds. For example, "2/3;abcd" fills slot 1 of 3.
        for (int i = 0; i < 30 && (parts == null || java.util.Arrays.asList(parts).contains(null)); i++) {
            String f = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.example_image)).getDrawable()).getBitmap());
            int slash = f.indexOf('/'), semi = f.indexOf(';');
            if (parts == null) parts = new String[Integer.parseInt(f.substring(slash + 1, semi))];
            parts[Integer.parseInt(f.substring(0, slash)) - 1] = f.substring(semi + 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Joined in order, the chunks are the Base64 form of the setup text: SSID, password, the
        // wificfg code, the owner phone and "I:A0;", ended by a NUL character.
        assertEquals("S:HomeNet;P:pw123456;C:" + GlobalData.wificfg_wifi_code + ";U:" + PreferencesStoreCw.GetOwnerLoginPhoneNumber(app)
                + ";I:A0;\0", new String(Base64.decode(String.join("", parts), Base64.DEFAULT), "UTF-8"));
        // The camera waiting for setup hears the sound wave, joins the LAN with the code, and the QR screen finds it
        until(() -> peek() != null);
        // The found camera leads to binding with its GID in the deviceName@productKey form.
        IpcWifiConnectionActivity found = open(IpcWifiConnectionActivity.class);
        found.findViewById(R.id.btn_next).performClick();
        assertEquals("CAM0009@pkCam01", peek().getStringExtra(BindDevFinalActivity.ARG_BIND_GID));
    }

    @Test
    public void aDeviceNewOnTheAccountTakesTheQrScreenToBindingAndTheListShowsIt() throws Exception {
        login(MAIL, "mail_pass1");
        // Home is built with an empty ARG_FROM before the flow starts, so its list already exists
        // when binding ends.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, "")).setup();
        wifiSetup("HomeNet", "pw123456");
        server.bindDevice(MAIL, "CAM0009", "pkCam01");  // the camera binds itself after joining the Wi-Fi
        until(() -> peek() != null);
        // Once the server shows the new device on the account, the QR screen must start the final
        // bind screen.
        BindDevFinalActivity fin = open(BindDevFinalActivity.class);
        type(fin, R.id.et_dev_name, "Hall");
        fin.findViewById(R.id.btn_bind_finish).performClick();
        until(fin::isFinishing);
        // The bound GID is kept in lastBindDevice.
        assertEquals("CAM0009@pkCam01", GlobalData.lastBindDevice);
        // The pause and resume are what trigger the list reload that the next poll waits for.
        home.pause().resume();  // back on the list, which refreshes
        until(() -> deviceRow(home.get(), "Hall") != null);
    }

    @Test
    public void cableTileBindsTheScannedDeviceAndADeviceOfAnotherAccountIsRefused() throws Exception {
        login(MAIN, MAIN_PWD);
        // CAMERA is granted before the cable tile is clicked, so the scan flow can open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ChooseProductTypeActivity cpt = Robolectric.buildActivity(ChooseProductTypeActivity.class).setup().get();
        cpt.findViewById(R.id.ll_camera_cable).performClick();
        // The scanned text is a URL whose bing parameter carries the GID CAM0009@pkCam01.
        scanPicture("https://example.com/index.html?bing=CAM0009@pkCam01");
        BindDevFinalActivity fin = open(BindDevFinalActivity.class);
        type(fin, R.id.et_dev_name, "Shed");
        fin.findViewById(R.id.btn_bind_finish).performClick();
        until(fin::isFinishing);
        // A successful bind leaves the refresh flag at "1".
        assertEquals("1", PreferencesStoreCw.GetBindDevSucRefresh(app));
        boolean bound = false;
        // The binding is checked on the server, not just on the screen: both the device name and
        // the nickname must match.
        for (AliDeviceInfo d : cloudDevices()) bound |= "CAM0009".equals(d.getDeviceName()) && "Shed".equals(d.getNickName());
        assertTrue(bound);

        cpt.findViewById(R.id.ll_camera_4G_wifi).performClick();
        scanPicture("CAM0006@pkCam01");  // Lobby, owned by another account
        BindDevFinalActivity other = open(BindDevFinalActivity.class);
        type(other, R.id.et_dev_name, "Lobby");
        other.findViewById(R.id.btn_bind_finish).performClick();
        // A device bound to another account must bring up the bound-by-other dialog, and the bind
        // screen must stay open.
        until(() -> dialogTexts().contains(s(R.string.tip_dev_bound_by_other)));
        assertFalse(other.isFinishing());
    }

    @Test
    public void qrScreenCountdownEnablesNextOnTheUiThreadAndTheLanSearchBindsAFoundCamera() throws Exception {
        DeviceScanQrCodeActivity qr = wifiSetup("HomeNet", "pw123456");
        // The QR screen's controller is saved now, because the next open replaces lastOpened.
        ActivityController<?> c = lastOpened;
        Field f = DeviceScanQrCodeActivity.class.getDeclaredField("midTime");
        f.setAccessible(true);
        // The test then sleeps until the Timer thread, not the main looper, has brought the value
        // to 0 or below.
        f.setLong(qr, 1);  // the next tick ends the 25 s countdown
        while (f.getLong(qr) > 0) Thread.sleep(20);
        // The extra 200 ms gives the Timer thread time to hand the button change to the UI thread;
        // the change stays pending until the looper idles.
        Thread.sleep(200);
        View next = qr.findViewById(R.id.btn_next);
        assertFalse(next.isClickable());  // the Timer thread leaves the button to the UI thread
        shadowOf(getMainLooper()).idle();
        assertTrue(next.isClickable());
        next.performClick();
        LanSearchP2pDevsActivity lan = open(LanSearchP2pDevsActivity.class);
        // Polled, since found cameras are listed as they are discovered.
        until(() -> row(lan, "CAM0010@pkCam01") != null);
        row(lan, "CAM0010@pkCam01").performClick();
        Intent bind = peek();
        assertEquals(BindDevFinalActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("CAM0010@pkCam01", bind.getStringExtra(BindDevFinalActivity.ARG_BIND_GID));
        c.pause().stop().destroy();
        // After the screen is destroyed the value must stay unchanged for 1.5 s, which shows the
        // countdown was cancelled.
        long left = f.getLong(qr);
        Thread.sleep(1500);
        assertEquals(left, f.getLong(qr));                               // the countdown ends with the screen
    }

    @Test
    public void toolsLanDeviceListPlaysACamera() {
        ToolsListActivity tools = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
        row(tools, s(R.string.preview_lan_device)).performClick();
        LanDeviceListActivity list = open(LanDeviceListActivity.class);
        // Each poll idles a second of looper time, so the posted list updates reach the rows.
        until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return row(list, "CAM0001@pkCam01") != null;
        });
        row(list, "CAM0001@pkCam01").performClick();
        LanDeviceRealplayerActivity play = open(LanDeviceRealplayerActivity.class);
        until(() -> text(play, R.id.tv_wait_stream).isEmpty());  // the first frame came
    }

    @Test
    public void toolsNvrTemporaryPasswordAndOverLongSerialNumber() throws Exception {
        login(MAIN, MAIN_PWD);
        ToolsListActivity tools = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
        row(tools, s(R.string.nvr_tmp_pwd)).performClick();
        scanPicture("NVRSN0001");
        NvrTmpLoginPwdGenActivity gen = open(NvrTmpLoginPwdGenActivity.class);
        // Polled until the text holds six digits in a row, which is the generated temporary
        // password.
        until(() -> text(gen, R.id.tv_tmp_pwd).matches("(?s).*\\d{6}.*"));

        row(tools, s(R.string.nvr_tmp_pwd)).performClick();
        // At 21 characters the serial must be refused with a dialog.
        scanPicture("NVRSN0001NVRSN0001NVR");  // 21 characters
        assertTrue(dialogTexts().contains(s(R.string.invalid_serial_num)));
    }

    @Test
    public void toolsDiskCalculator() {
        ToolsListActivity tools = Robolectric.buildActivity(ToolsListActivity.class).setup().get();
        row(tools, s(R.string.disk_calculator)).performClick();
        ToolDiskCalculatorActivity calc = open(ToolDiskCalculatorActivity.class);
        calc.findViewById(R.id.btn_calculate).performClick();
        StringBuilder toast = new StringBuilder();
        // The toast uses its own view, so its texts are gathered with collect rather than read as
        // plain toast text.
        collect(ShadowToast.getLatestToast().getView(), toast);
        assertTrue(toast.toString().contains(s(R.string.tip_disk_calc_input)));
        type(calc, R.id.et_channels, "4");
        type(calc, R.id.et_bitrate, "2048");
        type(calc, R.id.et_days, "30");
        calc.findViewById(R.id.btn_calculate).performClick();
        // 4 x 2048 kbit/s = 1 024 000 bytes/s, x 86 400 s x 30 days = 2 654.208 GB
        assertEquals(app.getString(R.string.disk_calc_result, 2654.208), text(calc, R.id.tv_result));
    }

    @Test
    public void wifiCheckLinkGradesTheSignal() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-60);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi must also look connected to ConnectivityManager, not only to WifiManager,
        // before the check screen grades it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfoInputActivity in = Robolectric.buildActivity(WifiInfoInputActivity.class,
                new Intent(app, WifiInfoInputActivity.class).putExtra("wifi_type", "2")).setup().get();
        in.findViewById(R.id.tv_wifi_check).performClick();
        NetWorkSpeedActivity check = open(NetWorkSpeedActivity.class);
        check.findViewById(R.id.btn_detetion).performClick();
        // Grades the -60 dBm signal set above.
        assertEquals(s(R.string.detetion_current_strong), text(check, R.id.tv_current_display));

        // Each value sits on a band edge, pinning which side the edge falls on: -100 and -80 are
        // weak, -70 is a little weak, and -50 is strong.
        int[] bounds = {-100, -80, -70, -50};                                // each boundary belongs to one band
        int[] grades = {R.string.detetion_current_weak, R.string.detetion_current_weak,
                R.string.detetion_current_litte_weak, R.string.detetion_current_strong};
        for (int i = 0; i < bounds.length; i++) {
            shadowOf(info).setRssi(bounds[i]);
            shadowOf(wm).setConnectionInfo(info);
            check.findViewById(R.id.btn_detetion).performClick();
            assertEquals(bounds[i] + " dBm", s(grades[i]), text(check, R.id.tv_current_display));
        }
    }
}
