/*
 * Drives UsernameLoginActivity under Robolectric to check what the login screen decides on its
 * own: the first-run agreement dialog and whether its answer is remembered, the area popup and its
 * confirmation, the login button's field checks, and the password eye and back key. Each test
 * builds the activity through open(), which also drains the main looper so that dialogs posted
 * during startup appear. Most tests then accept the agreement with agree() before they touch the
 * form. No backend server runs here, because this class does not extend ServerTestBase.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.AppStatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The login screen's own rules (the account login itself is the backend's job)
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * The same rule ServerTestBase applies. This class sets none of that base's prepared state,
     * such as a stored area or an accepted agreement, so each test starts as a first run.
     */
    @org.junit.Rule
    public final FreshApp fresh = new FreshApp();

    /**
     * Holds the activity built by the latest open() call. A second open() replaces it, so later
     * isFinishing checks refer to the new instance.
     */
    private UsernameLoginActivity a;

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs work posted during startup, which is when the first-run agreement dialog
     * becomes the latest dialog.
     */
    private UsernameLoginActivity open() {
        a = Robolectric.buildActivity(UsernameLoginActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks tv_dialog_ok on the newest dialog, so it is only meaningful straight after open(),
     * while the agreement dialog is still the latest one.
     */
    private void agree() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    /**
     * Depth-first search in child order for the first TextView that is not an EditText. With
     * spanned set, the text must also be Spanned, which skips plain labels and reaches the message
     * that carries the link spans. Returns null if nothing matches.
     */
    private static TextView findText(View v, boolean spanned) {
        if (v instanceof TextView && !(v instanceof EditText)
                && (!spanned || ((TextView) v).getText() instanceof Spanned)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), spanned);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Flattens every TextView in the dialog window into one '|'-separated string, so a test can
     * use contains() without knowing which view holds the message.
     */
    private static String textOf(Dialog d) {
        StringBuilder sb = new StringBuilder();
        ServerTestBase.collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }


    @Test
    public void agreementDialogOnFirstRunIsRemembered() {
        open();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AgreementDialog && d.isShowing());
        // The search starts from the root view of a known child, so it covers the whole dialog
        // layout rather than only the title's subtree.
        TextView message = findText(d.findViewById(R.id.tv_sprint_title).getRootView(), true);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertTrue(links.length >= 2);
        // Clicking the first link must start an activity whose class name begins with the screen's
        // package followed by .protocol.User.
        links[0].onClick(message);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().startsWith(UsernameLoginActivity.class.getPackage().getName() + ".protocol.User"));

        agree();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // ShadowDialog's shown list keeps growing during a test. A size of 1 after the second
        // open() therefore means that no new agreement dialog appeared.
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());     // no second agreement dialog
    }

    @Test
    public void disagreeClosesTheScreen() {
        open();
        // Answering no instead of OK must make the activity start finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void areaPopupAndConfirmSwitchTheArea() {
        open();
        agree();
        EditText user = a.findViewById(R.id.et_username);

        // Picking an area in the popup only raises a confirmation dialog. The area's effects are
        // checked only after btn_confirm is clicked.
        a.findViewById(R.id.select_country).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_earth_other).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(textOf(confirm).contains(a.getString(R.string.will_use_international)));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertFalse(popup.isShowing() || confirm.isShowing());
        // Confirming changes several things together: the username hint, the WeChat button's
        // visibility, the stored area, AppStatic.APP_AREA and
        // GlobalData.IS_INTERNATIONAL_OR_CHINA.
        assertEquals(a.getString(R.string.only_email), user.getHint().toString());
        assertEquals(View.GONE, a.findViewById(R.id.log_with_wechat).getVisibility());
        assertEquals("其他地区", PreferencesStore.getArea(a).getArea);
        assertEquals(AppStatic.APP_AREA_OTHER, AppStatic.APP_AREA);
        assertFalse(GlobalData.IS_INTERNATIONAL_OR_CHINA);

        // Switching back checks the reverse values, so state left over from the first switch would
        // show up here.
        a.findViewById(R.id.select_country).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_earth_cn).performClick();
        confirm = ShadowDialog.getLatestDialog();
        assertTrue(textOf(confirm).contains(a.getString(R.string.will_use_china)));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals(a.getString(R.string.login_phone_email), user.getHint().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.log_with_wechat).getVisibility());
        assertEquals("中国大陆", PreferencesStore.getArea(a).getArea);
        assertEquals(AppStatic.APP_AREA_CN, AppStatic.APP_AREA);
        assertTrue(GlobalData.IS_INTERNATIONAL_OR_CHINA);
    }

    @Test
    public void loginButtonChecksFieldsEmailRuleAndAgreementBox() {
        open();
        agree();
        EditText user = a.findViewById(R.id.et_username), pwd = a.findViewById(R.id.et_password);
        View login = a.findViewById(R.id.btn_login);

        // Each click stops at the first rule that fails, so the fields are filled in this order.
        // With an empty username the message is tip_input_phone; with a username but no password
        // it is tip_input_pwd.
        login.performClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog()).contains(a.getString(R.string.tip_input_phone)));
        user.setText("13912345678");
        login.performClick();
        assertTrue(textOf(ShadowDialog.getLatestDialog()).contains(a.getString(R.string.tip_input_pwd)));

        pwd.setText("abc12345");
        assertFalse(GlobalData.IS_INTERNATIONAL_OR_CHINA);     // the test device's locale is not CN
        // A phone-style username passes the earlier checks but is refused while the area is
        // international, giving the email_login toast.
        login.performClick();                                  // international: e-mail only
        // Idling first lets a posted toast be shown before lastToast reads it.
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.email_login), ServerTestBase.lastToast());

        user.setText("user@example.com");
        login.performClick();                                  // agreement box not ticked
        // The agreement row's animation is checked before idling, while it is still attached.
        assertNotNull(a.findViewById(R.id.ll_agreement).getAnimation());
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.login_agree_user_privacy), ServerTestBase.lastToast());

        // Ticking the checkbox sets GlobalData.isAgreementOk and clears isAnouncementWillShow in
        // the stored app config.
        a.findViewById(R.id.cb_agreement_privacy).performClick();
        assertTrue(GlobalData.isAgreementOk);
        assertFalse(PreferencesStore.GetAppConfig(a).isAnouncementWillShow);
    }

    @Test
    public void passwordEyeAndBackKey() {
        open();
        agree();
        EditText pwd = a.findViewById(R.id.et_password);
        pwd.setText("secret99");
        a.findViewById(R.id.pwd_eye).performClick();
        // The eye switches the field to plain text and moves the cursor to the end. "secret99" has
        // 8 characters, so the selection end is 8.
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(8, pwd.getSelectionEnd());
        a.findViewById(R.id.pwd_eye).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The back key is consumed (onKeyDown returns true) and the activity stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
    }
}
