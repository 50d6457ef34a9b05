/*
 * Robolectric tests that log in as MAIN, drive the app's sharing screens and check each step
 * against what CwUserClient then reads back from the server. The first confirms Home's auto-add
 * dialog for pending shares and waits until camera iot-cam-5 reaches DeviceManager. The second
 * runs rejections, a new share, a privilege change and a removal on iot-cam-1 in that order, and
 * each step builds on the state the one before left.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quarotec.androidp2pclientwithlt.CwUserClient;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ServerTestBase;
import com.suke.widget.SwitchButton;

import cn.bertsir.zbar.QRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Sharing jobs: accepting pending shares on Home, and DeviceSharingManageActivity for MAIN's Front Door
@RunWith(RobolectricTestRunner.class)
public class SharingFlowTest extends ServerTestBase {
    @Test
    public void homeAcceptsPendingShares() {
        login(MAIN, MAIN_PWD);
        open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
        // Moves the main looper clock on three seconds, so work that Home posts with a delay has
        // run before the dialog is looked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> dialogTexts().contains(s(R.string.tip_auto_add_device)));
        CwUserClient.CwGetShareNoticeList notices = (CwUserClient.CwGetShareNoticeList) await(l -> CwUserClient.getInstance().GetShareNoticeList(l));
        // While the auto-add dialog is still showing, no notice the server lists may have status
        // -1.
        for (CwUserClient.CwGetShareNoticeList.CwShareNoticeItem n : notices.data) assertTrue(n.status != -1);
        ok();                                                            // 66309: the list reloads
        until(() -> DeviceManager.getInstance().findDeviceFromUid("iot-cam-5") != null);
    }

    /**
     * Looks for the row in the users list whose tag is a SharingUser for this account. The test
     * reads null as no such row, which is how it checks a removal.
     */
    private View userRow(DeviceSharingManageActivity a, String account) {
        return first(a.findViewById(R.id.id_rooms_list_container), v -> v.getTag() instanceof DeviceSharingManageActivity.SharingUser
                && account.equals(((DeviceSharingManageActivity.SharingUser) v.getTag()).friendAccountName));
    }

    /** Types the account into the scan screen's input dialog. */
    private void typeAccount(DeviceSharingManageActivity a, String account) {
        a.findViewById(R.id.btn_bottom).performClick();
        // Robolectric records the started scan activity instead of launching it, so the test takes
        // that intent and opens QRActivity itself before it presses the Input button.
        Intent scan = shadowOf(app).getNextStartedActivity();
        first(open(QRActivity.class, scan).getWindow().getDecorView(), v -> v instanceof Button && "Input".contentEquals(((Button) v).getText())).performClick();
        editIn(ShadowDialog.getLatestDialog()).setText(account);
        ok();
    }

    /**
     * Gives one line per user of iot-cam-1 as the server reports it: the account, then "
     * key=status" for each privilege. A user whose talk privilege is off therefore contains
     * "talk=false".
     */
    private List<String> usersOnServer() {
        CwUserClient.CwGetDevUsersResponse r = (CwUserClient.CwGetDevUsersResponse)
                await(l -> CwUserClient.getInstance().GetDeviceUserList("iot-cam-1", 0, l));
        List<String> out = new ArrayList<>();
        for (CwUserClient.CwDevUsersResp.UserItem u : r.data.data) {
            StringBuilder sb = new StringBuilder(u.mFriendAccountName);
            for (CwUserClient.CwGetFriendsPrivilegeResponse.Privilege p : u.myPrivilegeList) sb.append(' ').append(p.key).append('=').append(p.status);
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * Clicks the item at index in the newest AlertDialog's list, then idles the looper so the
     * click's handlers run. The test uses 0 to change privileges and 1 to stop sharing.
     */
    private static void menu(int index) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void shareListPrivilegesAndRemove() {
        login(MAIN, MAIN_PWD);
        // Loads the device list and waits for iot-cam-1 in DeviceManager before opening the screen
        // that takes it as ARG_GID.
        CwUserClient.getInstance().GetDevicesList();
        until(() -> DeviceManager.getInstance().findDeviceFromUid("iot-cam-1") != null);
        DeviceSharingManageActivity a = open(DeviceSharingManageActivity.class,
                new Intent(app, DeviceSharingManageActivity.class).putExtra(DeviceSharingManageActivity.ARG_GID, "iot-cam-1"));
        until(() -> userRow(a, FRIEND) != null);

        // Sharing to oneself and a malformed number are rejected at once, so plain asserts
        // suffice. An unknown number needs the server's answer, hence the wait.
        typeAccount(a, MAIN);
        assertTrue(dialogTexts().contains(s(R.string.fail_cant_share_me)));
        typeAccount(a, "not-an-account");
        assertTrue(dialogTexts().contains(s(R.string.fail_invalid_phone_num)));
        typeAccount(a, "13600000000");
        until(() -> dialogTexts().contains(s(R.string.fail_friend_not_exist)));
        typeAccount(a, "13700001111");
        until(() -> dialogTexts().contains(s(R.string.privilege_select)));
        ok();
        until(() -> dialogTexts().contains(s(R.string.tip_share_success)));
        assertEquals(2, usersOnServer().size());

        userRow(a, FRIEND).performClick();                               // change privileges: no talk
        menu(0);
        // sb_enable4 acts as the talk switch here: after it is turned off, the server lists
        // talk=false.
        SwitchButton talk = ShadowDialog.getLatestDialog().findViewById(R.id.sb_enable4);
        assertNotNull(talk);
        talk.setChecked(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));      // the switch animates
        assertTrue(!talk.isChecked());
        ok();
        until(() -> s(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 is taken to be FRIEND, the user whose privileges were just changed.
        assertTrue(usersOnServer().get(0).contains("talk=false"));

        userRow(a, FRIEND).performClick();                               // stop sharing
        menu(1);
        assertTrue(dialogTexts().contains(s(R.string.tip_del_sharing)));
        ok();
        // After the confirmation, FRIEND's row goes away and only the newly shared account is left
        // on the server.
        until(() -> userRow(a, FRIEND) == null);
        assertEquals(1, usersOnServer().size());
        assertTrue(usersOnServer().get(0).startsWith("13700001111"));
    }
}
