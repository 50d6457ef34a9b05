/*
 * Base for tests that talk to the backend. Before each test it starts a new BackendServer,
 * publishes its URL under cw.server.url, stores an area, marks the agreement accepted and runs the
 * main looper for a short while; after each test it stops the server and clears the property.
 * Replies come back on the main looper, so until() repeatedly idles that looper and polls a
 * condition, and await(), login() and opened() are built on it. The other helpers read UI state:
 * dialog and toast text, view-tree searches and the queue of started activities.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backendstub.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The backend stand-in for each test, and waiting for replies that come back on the main looper
public abstract class ServerTestBase {
    @org.junit.Rule
    public final FreshApp fresh = new FreshApp();

    /**
     * login() takes these credentials; tests also compare screen texts with MAIN.
     */
    public static final String MAIN = "13912345678", MAIN_PWD = "abc12345", FRIEND = "13987654321";
    protected BackendServer server;
    /**
     * Robolectric's application for the current test. It is used for intents, strings and the
     * started-activity queue.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // A new server for every test keeps bindings, names and cloud status changed by one test
        // out of the next.
        server = BackendServer.start(0);
        System.setProperty("cw.server.url", server.url());
        GlobalData.isPasswordWeak = false;
        PreferencesStore.AreaInfoConfig area = new PreferencesStore.AreaInfoConfig();
        area.getArea = "中国大陆";
        PreferencesStore.setArea(app, area);
        // Subclasses start with the area and the agreement already set, unlike LoginScreenTest,
        // which does not extend this class.
        GlobalData.isAgreementOk = true;                                // agreed before: the app starts its SDKs
        // idleFor moves the looper clock forward 600 ms and runs the tasks that fall due within
        // that time.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Opens the screen (FreshApp closes it after the test). */
    protected <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // A null intent is replaced with a plain intent for cls.
        T a = org.robolectric.Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Waits for the next screen started (system screens passed over) and opens it. */
    public static <T extends android.app.Activity> T opened(Class<T> cls) {
        Intent[] next = {null};
        // The assignment inside the lambda keeps the intent it pulled. Intents without a component
        // are consumed and skipped, so system screens do not stop the wait, and the first intent
        // with a component must name cls.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        org.junit.Assert.assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    public static void type(android.app.Activity a, int id, String s) {
        ((android.widget.EditText) a.findViewById(id)).setText(s);
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast: ToastUtils puts it into its own toast view. */
    public static String lastToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        if (t == null) return null;
        // The message is read from android.R.id.message inside the toast's own view.
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The device list row of the home screen titled title, or null. */
    public static View deviceRow(android.app.Activity home, String title) {
        // Only rows currently attached as children are searched, matched on the text of
        // tv_devicePosition.
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.lv_deviceList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_devicePosition);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("cw.server.url");
    }

    /** Runs the main looper until cond holds (replies arrive from network threads). */
    public static void until(BooleanSupplier cond) {
        // At most 400 rounds with a 25 ms sleep, roughly 10 s, before "timed out". The condition
        // is checked right after each idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the call's answer: the response, or the failure code as an Integer. */
    public static Object await(java.util.function.Consumer<CwUserClient.SubscriberListener> call) {
        // After the call, out holds either the CwResponse or the failure code boxed as an Integer.
        // It stays null until a callback runs, which is what until() waits on.
        final Object[] out = {null};
        call.accept(new CwUserClient.SubscriberListener() {
            @Override
            public void onSuccess(CwUserClient.CwResponse response) {
                out[0] = response;
            }

            @Override
            public void onFail(int errorCode, String msg) {
                out[0] = errorCode;
            }
        });
        until(() -> out[0] != null);
        return out[0];
    }

    public static void login(String account, String pwd) {
        // Any onFail result is an Integer, so a failed login fails this assertion.
        assertTrue(await(l -> CwUserClient.getInstance().LoginWithAccount(account, pwd, l)) instanceof CwUserClient.CwResponse);
    }

    /** Texts of the dialogs now showing. */
    public static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        // The shown list still contains dismissed dialogs, hence the isShowing filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    public static void collect(View v, StringBuilder sb) {
        // Every TextView's text is followed by '|'. EditText and Button are TextViews too, so
        // typed text and button labels are included.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The first view under v (v included) that matches. */
    public static View first(View v, java.util.function.Predicate<View> match) {
        // Pre-order depth-first, so a parent that matches wins over its children.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = first(((ViewGroup) v).getChildAt(i), match);
                if (r != null) return r;
            }
        }
        return null;
    }

    public static android.widget.EditText editIn(Dialog d) {
        // Returns null when the dialog holds no EditText.
        return (android.widget.EditText) first(d.getWindow().getDecorView(), v -> v instanceof android.widget.EditText);
    }

    /** Clicks the OK button of the newest dialog. */
    public static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    public String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Each call consumes one intent from the queue. Returns null when the queue is empty.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Skips the activities started so far. */
    public void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    public String s(int id) {
        return app.getString(id);
    }
}
