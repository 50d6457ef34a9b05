/*
 * Logs in as MAIN, opens HomeActivity and waits for the device list to load. The tests then switch
 * tabs on the BottomNavigationBar and inspect the view of the fragment each tab shows.
 * Settings-style pages are read through row() and title(), which expect each item under
 * id_add_item_root to contain settings_item_root and settings_item_title. Screens started by a
 * click are built with opened(), so the next step can click inside them. The last test accepts the
 * only share notice and waits for the device to reach DeviceManager.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.blankj.utilcode.util.FileUtils;
import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MallFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MessageFragment;
import com.quarotec.androidp2pclientwithlt.MainFragments.MyHomePageFragment;
import com.quarotec.androidp2pclientwithlt.deviceSettings.ShareDeviceNoticeManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home tabs and the share notices, logged in as the main seed account
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends ServerTestBase {
    private HomeActivity home;
    private BottomNavigationBar bar;

    @Before
    public void logInAndOpenHome() {
        login(MAIN, MAIN_PWD);
        GlobalData.loginUserPhone = MAIN;                     // as the login screen sets it
        home = open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
        bar = home.findViewById(R.id.bottom_navigation_bar);
        until(() -> DeviceManager.getInstance().findDeviceFromUid("iot-cam-1") != null);   // device list loaded
    }

    /**
     * Selects the tab, then returns the view of the first attached fragment of the given class.
     * Fails with AssertionError if no such fragment is attached.
     */
    private View tab(int position, Class<? extends Fragment> cls) {
        bar.selectTab(position);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls);
    }

    private static View row(View page, int index) {
        // index counts children of id_add_item_root. The clickable target is the
        // settings_item_root inside that child, not the child itself.
        return ((LinearLayout) page.findViewById(R.id.id_add_item_root)).getChildAt(index).findViewById(R.id.settings_item_root);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.settings_item_title)).getText().toString();
    }

    @Test
    public void eachTabShowsItsContentWhenSelected() {
        RecyclerView alarms = tab(0, MessageFragment.class).findViewById(R.id.rv_alarm_list);
        // The alarm list must hold 5 entries before the first one is inspected.
        until(() -> alarms.getAdapter().getItemCount() == 5);
        // Creating and binding a holder directly yields position 0's view whatever the
        // RecyclerView has laid out so far.
        RecyclerView.ViewHolder first = alarms.getAdapter().createViewHolder(alarms, 0);
        alarms.getAdapter().bindViewHolder(first, 0);         // newest: Shop NVR CH2, 5 min ago
        assertEquals("[CH2]" + s(R.string.motion_detect), ((TextView) first.itemView.findViewById(R.id.title)).getText());

        File dir = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR);
        // Emptying the folder first leaves exactly these two files. The picture gets the later
        // modification time (2,000,000 ms against 1,000,000 ms), so it is listed first.
        FileUtils.deleteFilesInDir(dir);
        File video = new File(dir, "rec1.mp4"), pic = new File(dir, "snap1.jpg");
        FileUtils.createOrExistsFile(video);
        FileUtils.createOrExistsFile(pic);
        video.setLastModified(1_000_000L);
        pic.setLastModified(2_000_000L);
        View files = tab(1, HistoryFileFragment.class);
        assertEquals("snap1.jpg", title(row(files, 0)));
        assertEquals("rec1.mp4", title(row(files, 1)));
        row(files, 0).performClick();
        // Clicking the picture row opens ShowPicActivity with the file's URI as the picUrl extra.
        assertEquals(Uri.fromFile(pic).toString(), opened(ShowPicActivity.class).getIntent().getStringExtra("picUrl"));

        WebView mall = tab(3, MallFragment.class).findViewById(R.id.web_view);
        assertTrue(shadowOf(mall).getLastLoadedUrl().endsWith("/h5mall/index.html"));
    }

    @Test
    public void mineTabOpensPersonalCentreQrCodeToolsAndLogsOut() {
        View mine = tab(4, MyHomePageFragment.class);
        // The account text comes from GlobalData.loginUserPhone, which @Before set to MAIN.
        assertEquals(MAIN, ((TextView) mine.findViewById(R.id.tv_account)).getText().toString());

        row(mine, 0).performClick();
        UserSettingsListActivity centre = opened(UserSettingsListActivity.class);
        row(centre.getWindow().getDecorView(), 0).performClick();             // change password
        ModifyPasswordActivity modify = opened(ModifyPasswordActivity.class);
        assertEquals(MAIN, ((EditText) modify.findViewById(R.id.et_phone)).getText().toString());

        row(mine, 1).performClick();
        // The receive screen must have drawn its QR image by the time setup() returns.
        assertNotNull(((ImageView) opened(ReceiveDeviceActivity.class).findViewById(R.id.qr_show_view)).getDrawable());
        row(mine, 2).performClick();
        opened(ToolsListActivity.class);

        row(mine, 3).performClick();
        // The fourth row logs out, which must lead to the login screen.
        opened(UsernameLoginActivity.class);
    }

    @Test
    public void acceptedShareNoticePutsTheDeviceInTheList() {
        // The shared camera must be absent before the notice is accepted, so its later appearance
        // comes from the acceptance.
        assertNull(DeviceManager.getInstance().findDeviceFromUid("iot-cam-5"));
        View page = open(ShareDeviceNoticeManageActivity.class, null).getWindow().getDecorView();
        LinearLayout rows = page.findViewById(R.id.id_add_item_root);
        until(() -> rows.getChildCount() == 1);
        assertEquals("Backyard", title(row(page, 0)));
        row(page, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // accept
        // After acceptance the device appears in DeviceManager, the notice row goes away and the
        // empty tip becomes visible.
        until(() -> DeviceManager.getInstance().findDeviceFromUid("iot-cam-5") != null);
        until(() -> rows.getChildCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_tip).getVisibility());
    }
}
