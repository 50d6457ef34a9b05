/*
 * Drives account flows through the real screens under Robolectric against the backend held in the
 * server field. The tests cover login results, weak-password handling, stored-login startup with
 * token refresh, password change and account removal with a captcha, and server-pushed forced
 * logouts. The app is pointed at a backend through the system property cw.server.url. The tests
 * switch it to a stopped server or an unused port to force network failures, then set it back.
 * Steps poll with until(...) for a dialog text or a started activity, and clearStarted() runs
 * first so that nextStarted() sees only activities started afterwards.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Account jobs through the app's screens against the backend stand-in
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends ServerTestBase {
    /**
     * Home is given the ARG_FROM extra with an empty value.
     */
    private HomeActivity openHome() {
        return open(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(HomeActivity.ARG_FROM, ""));
    }

    /**
     * Opens the login screen and accepts the agreement dialog if one with an OK button is showing.
     * It then clicks the agreement checkbox exactly once, which toggles it.
     */
    private UsernameLoginActivity openLogin() {
        UsernameLoginActivity a = open(UsernameLoginActivity.class, null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.findViewById(R.id.tv_dialog_ok) != null) agreement.findViewById(R.id.tv_dialog_ok).performClick();
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        return a;
    }

    private void typeAndLogin(UsernameLoginActivity a, String user, String pwd) {
        type(a, R.id.et_username, user);
        type(a, R.id.et_password, pwd);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginOutcomes() {
        UsernameLoginActivity a = openLogin();
        typeAndLogin(a, MAIN, "wrong_pwd1");
        // A wrong password for an existing account must bring up the check-password message.
        until(() -> dialogTexts().contains(s(R.string.log_fail_check_pwd)));
        typeAndLogin(a, "13600000000", MAIN_PWD);
        // A well-formed number with no account behind it must bring up the account-not-exist
        // message.
        until(() -> dialogTexts().contains(s(R.string.log_fail_account_not_exist)));
        // Starts a second server only to get a free address and stops it at once, so that login
        // requests to that address fail with the network-error message.
        backendstub.BackendServer down = backendstub.BackendServer.start(0);
        System.setProperty("cw.server.url", down.url());
        down.stop();                                                     // nothing listens there any more
        typeAndLogin(a, MAIN, MAIN_PWD);
        until(() -> dialogTexts().contains(s(R.string.login_network_error)));

        // Restores the working backend; clearing the queue first makes the awaited activity the
        // one this login starts.
        System.setProperty("cw.server.url", server.url());
        clearStarted();
        typeAndLogin(a, MAIN, MAIN_PWD);
        until(() -> HomeActivity.class.getName().equals(nextStarted()));
        assertFalse(GlobalData.isPasswordWeak);
        // A successful login stores the phone number and a non-empty token, and the same token
        // appears in both preference stores.
        assertEquals(MAIN, PreferencesStoreCw.GetOwnerLoginPhoneNumber(app));
        assertFalse(PreferencesStoreCw.GetLoginToken(app).isEmpty());
        assertEquals(PreferencesStoreCw.GetLoginToken(app), PreferencesStore.getLoginbackInfo(app).getAccessToken);
    }

    @Test
    public void weakPasswordMustBeChanged() {
        UsernameLoginActivity a = openLogin();
        // This password is expected to be reported weak, yet login still goes to Home, with the
        // weak flag set.
        typeAndLogin(a, "13700001111", "12345678");
        until(() -> HomeActivity.class.getName().equals(nextStarted()));
        assertTrue(GlobalData.isPasswordWeak);
        openHome();
        // Opening Home with the flag set shows the weak-password dialog.
        assertTrue(dialogTexts().contains(s(R.string.password_weak)));
        ok();                                                            // 66307 with body 2
        // Accepting leads to the password change screen with ARG_FROM_WEEK_PWD set, and the stored
        // token is cleared.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ModifyPasswordActivity.ARG_FROM_WEEK_PWD, false));
        assertEquals("", PreferencesStoreCw.GetLoginToken(app));
    }

    @Test
    public void storedLoginStartsHomeUntilTheRefreshTokenIsRefused() throws Exception {
        login(MAIN, MAIN_PWD);
        PreferencesStore.CAppConfig cfg = PreferencesStore.GetAppConfig(app);
        cfg.isAnouncementWillShow = false;
        PreferencesStore.SetAppConfig(app, cfg);
        // Kept so the test can show the splash screen stored a different, refreshed token.
        String oldToken = PreferencesStoreCw.GetLoginToken(app);
        clearStarted();
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        until(() -> HomeActivity.class.getName().equals(nextStarted()));
        assertFalse(oldToken.equals(PreferencesStoreCw.GetLoginToken(app)));   // refreshed and stored
        assertTrue(splash.isFinishing());                                  // back on Home does not return to it

        // A freshly started backend knows none of the earlier tokens, so the splash screen's
        // refresh is refused.
        server.stop();                                                   // a new backend knows no token
        server = backendstub.BackendServer.start(0);
        System.setProperty("cw.server.url", server.url());
        clearStarted();
        open(SplashScreenActivity.class, null);
        until(() -> UsernameLoginActivity.class.getName().equals(nextStarted()));   // left to log in again
    }

    @Test
    public void passwordChangeNeedsTheCaptcha() {
        Intent i = new Intent(app, ModifyPasswordActivity.class).putExtra(ModifyPasswordActivity.ARG_MOBILE_PHONE, MAIN);
        ModifyPasswordActivity m = open(ModifyPasswordActivity.class, i);
        type(m, R.id.et_phone, MAIN);
        m.findViewById(R.id.btn_get_phone_code).performClick();
        until(() -> dialogTexts().contains(s(R.string.get_code_success)));
        // Reads the code the backend issued for MAIN so it can be typed later.
        String code = server.captchaOf(MAIN);

        ModifyPasswordActivity again = open(ModifyPasswordActivity.class, i);   // a second request within a minute
        type(again, R.id.et_phone, MAIN);
        again.findViewById(R.id.btn_get_phone_code).performClick();
        until(() -> dialogTexts().contains(s(R.string.get_code_fail_too_much)));

        // Types a code that always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(m, R.id.et_phone_code, "000000".equals(code) ? "111111" : "000000");
        type(m, R.id.et_new_pwd, "newpass_12");
        m.findViewById(R.id.btn_ok).performClick();
        until(() -> dialogTexts().contains(s(R.string.register_err_wrong_captchar)));

        type(m, R.id.et_phone_code, code);
        clearStarted();
        m.findViewById(R.id.btn_ok).performClick();
        until(() -> dialogTexts().contains(s(R.string.tip_modify_pwd_success)));
        // Advances the main looper by 3 seconds so the delayed step after the success message can
        // start the login screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UsernameLoginActivity.class.getName(), nextStarted());
        // The old password is now refused with code 100102002, while the new one logs in.
        assertEquals(100102002, await(l -> CwUserClient.getInstance().LoginWithAccount(MAIN, MAIN_PWD, l)));
        login(MAIN, "newpass_12");
    }

    @Test
    public void unregisterNeedsCaptchaAndPassword() {
        login(MAIN, MAIN_PWD);
        // isBuyCloud is a static field, so it is set before the screen opens and keeps its value
        // for later tests in the same process.
        HomeDeviceListAdapter2.isBuyCloud = false;
        UserSettingsListActivity u = open(UserSettingsListActivity.class, null);
        // Clicks the settings row tagged 2; ok() accepts the first confirmation, after which the
        // latest dialog is the removal form.
        u.findViewById(R.id.id_add_item_root).findViewWithTag(2).performClick();
        ok();
        Dialog form = ShadowDialog.getLatestDialog();
        // Nothing listens on port 1 of localhost, so the captcha request fails, and the waiting
        // text must be gone once the failure shows.
        System.setProperty("cw.server.url", "http://localhost:1");       // no server there: the request fails
        form.findViewById(R.id.btn_get_ungister_code).performClick();
        until(() -> dialogTexts().contains(s(R.string.get_code_fail)));
        assertFalse(dialogTexts().contains(s(R.string.tip_waitting)));
        System.setProperty("cw.server.url", server.url());
        form.findViewById(R.id.btn_get_ungister_code).performClick();
        until(() -> dialogTexts().contains(s(R.string.get_code_success)));
        ((EditText) form.findViewById(R.id.et_account_ungister_pwd)).setText("wrong_pwd1");
        ((EditText) form.findViewById(R.id.et_ungister_code)).setText(server.captchaOf(MAIN));
        // A right captcha with a wrong password is refused with the password error; then the right
        // password succeeds.
        form.findViewById(R.id.tv_dialog_ok).performClick();
        until(() -> dialogTexts().contains(s(R.string.cancellation_fail_pwd_error)));
        ((EditText) form.findViewById(R.id.et_account_ungister_pwd)).setText(MAIN_PWD);
        form.findViewById(R.id.tv_dialog_ok).performClick();
        until(() -> dialogTexts().contains(s(R.string.operation_success)));
        clearStarted();
        ok();
        assertEquals(UsernameLoginActivity.class.getName(), nextStarted());
        // After removal, logging in to the account gets code 100102003.
        assertEquals(100102003, await(l -> CwUserClient.getInstance().LoginWithAccount(MAIN, MAIN_PWD, l)));
    }

    @Test
    public void loggedInElsewhereGoesToLogin() {
        login(MAIN, MAIN_PWD);
        openHome();
        clearStarted();
        // The results are checked right after posting, with no wait: body 1 shows the
        // logged-in-elsewhere toast, opens the login screen and clears the token.
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 1));
        assertEquals(s(R.string.login_other_where), ShadowToast.getTextOfLatestToast());
        assertEquals(UsernameLoginActivity.class.getName(), nextStarted());
        assertEquals("", PreferencesStoreCw.GetLoginToken(app));
    }

    @Test
    public void serverLogoutEndsTheSession() {
        login(MAIN, MAIN_PWD);
        String token = PreferencesStoreCw.GetLoginToken(app);
        openHome();
        clearStarted();
        // With body 0 the test waits for the login screen, and the stored config then has
        // isAnouncementWillShow set back to true.
        EventBus.getDefault().post(EventMsg.NewMsg(66307, 0));
        until(() -> UsernameLoginActivity.class.getName().equals(nextStarted()));
        assertTrue(PreferencesStore.GetAppConfig(app).isAnouncementWillShow);
        // Putting the pre-logout token back shows the backend no longer accepts it: a call with it
        // returns 401.
        PreferencesStoreCw.SaveLoginToken(app, token);                  // the old token is refused now
        assertEquals(401, await(l -> CwUserClient.getInstance().getIotProduct(l)));
    }
}
