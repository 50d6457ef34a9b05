/*
 * Drives the login screen and the screens it leads to, under Robolectric, against the server that
 * ServerTestBase provides. Before each test a fresh UsernameLoginActivity is opened and its
 * first-run dialog is confirmed. Each test then clicks views by id and checks which activity was
 * started next. Web screens are checked through the URL their WebView last loaded. The register
 * and WeChat tests poll the server for the captcha it issued, type it back, and end on the login
 * or home screen with the owner phone stored.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStoreCw;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The login screen's links and slips, register then log in, and WeChat login with a phone to bind
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestBase {
    /**
     * The screen every test starts on and returns to; clicks on it start other activities while it
     * stays open.
     */
    private UsernameLoginActivity login;

    @Before
    public void openLogin() {
        login = open(UsernameLoginActivity.class, null);
        // At this point the latest dialog must be the agreement; if opening showed no dialog,
        // getLatestDialog is null and every test fails here.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();   // first-run agreement
    }

    /**
     * performClick runs the handler at once; anything the handler posts to the main looper still
     * needs idling, as the WeChat and register steps do.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The title is checked first, so a wrong screen fails before the URL is compared; the URL is
     * null if the WebView never loaded anything.
     */
    private static String webPage(Activity a, String title) {
        assertEquals(title, text(a, R.id.toolbar_title));
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void everyLinkOpensItsScreen() {
        click(login, R.id.tv_user_agreement);
        Activity page = opened(UserProtocolActivity.class);
        // The loaded URL must equal the ARG_URL extra exactly, so the screen passes the extra to
        // the WebView unchanged.
        assertEquals(page.getIntent().getStringExtra("ARG_URL"), webPage(page, s(R.string.login_user_title)));
        assertTrue(page.getIntent().getStringExtra("ARG_URL").contains("/userProtocol/"));

        click(login, R.id.tv_privacy);
        page = opened(UserPrivacyProtocolActivity.class);
        assertEquals(page.getIntent().getStringExtra("ARG_URL"), webPage(page, s(R.string.login_privacy_title)));
        assertTrue(page.getIntent().getStringExtra("ARG_URL").contains("/userPrivacy/"));

        click(login, R.id.main_toolbar_iv_left);
        String help = webPage(opened(HelpPageWebViewActivity.class), s(R.string.help_page));
        assertEquals(GlobalData.announceHtmlDir + "/index.html", help);
        try {
            app.getAssets().open(help.substring("file:///android_asset/".length())).close();   // the page is there
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }

        click(login, R.id.tv_register);
        opened(AccountRegisterActivity.class);
        // The register link and the bottom register button must both start the register screen.
        click(login, R.id.btn_register_bottom);
        opened(AccountRegisterActivity.class);

        click(login, R.id.log_with_local);
        click(opened(LocalCamConnectionTipActivity.class), R.id.btn_next);
        opened(LanDeviceListActivity.class);

        // The agreement box is ticked before WeChat is chosen; idling the main looper then lets
        // any posted toast appear, and with no WeChat client present the no-WeChat tip is
        // expected.
        click(login, R.id.cb_agreement_privacy);
        click(login, R.id.log_with_wechat);
        shadowOf(getMainLooper()).idle();
        assertEquals(s(R.string.tip_no_weixin), lastToast());
    }

    @Test
    public void toolbarLocalButtonOpensTheLocalConnectionHint() {
        click(login, R.id.main_toolbar_iv_right);
        opened(LocalCamConnectionTipActivity.class);
    }

    @Test
    public void loginHintsTurnBlue() {
        click(login, R.id.btn_login);
        // Pressing login with both fields empty must turn both hints blue_0; the default colour of
        // each hint colour list is compared.
        int blue = login.getResources().getColor(R.color.blue_0);
        assertEquals(blue, ((EditText) login.findViewById(R.id.et_username)).getHintTextColors().getDefaultColor());
        assertEquals(blue, ((EditText) login.findViewById(R.id.et_password)).getHintTextColors().getDefaultColor());
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        click(login, R.id.tv_register);
        AccountRegisterActivity reg = opened(AccountRegisterActivity.class);
        type(reg, R.id.et_account, "13600000000");
        click(reg, R.id.btn_get_code);
        // The click only starts the code request, so the test polls until the server holds a
        // captcha for that number.
        until(() -> server.captchaOf("13600000000") != null);
        type(reg, R.id.et_code, "x");
        type(reg, R.id.et_pwd, "new_pass1");
        // "x" cannot match the issued captcha, so registration must be refused.
        click(reg, R.id.btn_register);                         // wrong code: stays
        // Half a second of looper time lets the refusal arrive; the screen must still be open
        // after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_code, server.captchaOf("13600000000"));
        click(reg, R.id.btn_register);
        // A successful registration finishes the register screen, which leaves the login screen in
        // front.
        until(reg::isFinishing);

        type(login, R.id.et_username, "13600000000");
        type(login, R.id.et_password, "new_pass1");
        // The agreement box must be ticked or the login is not sent.
        click(login, R.id.cb_agreement_privacy);
        click(login, R.id.btn_login);
        opened(HomeActivity.class);
        // After a successful login the number typed in is stored as the owner phone.
        assertEquals("13600000000", PreferencesStoreCw.GetOwnerLoginPhoneNumber(app));
    }

    @Test
    public void wechatUserWithoutPhoneBindsOneAndIsLoggedIn() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // Only the code is set on the response; onResp with a code for an account that has no
        // phone must start the phone-binding screen.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);   // WeChat's answer
        WechatBindPhoneActivity bind = opened(WechatBindPhoneActivity.class);
        // The WeChat code travels as an extra, so the bind screen can send it together with the
        // phone.
        assertEquals("wx-code-1", bind.getIntent().getStringExtra("ARG_WECHAT_CODE"));

        type(bind, R.id.et_phone, MAIN);
        click(bind, R.id.btn_get_code);
        until(() -> server.captchaOf(MAIN) != null);
        type(bind, R.id.et_code, server.captchaOf(MAIN));
        click(bind, R.id.btn_ok);
        opened(HomeActivity.class);
        // Binding also logs in, and the bound phone becomes the owner phone.
        assertEquals(MAIN, PreferencesStoreCw.GetOwnerLoginPhoneNumber(app));
    }
}
