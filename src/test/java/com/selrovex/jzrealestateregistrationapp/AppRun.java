package com.selrovex.jzrealestateregistrationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.request.MyCookieStore;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;
import com.selrovex.stub.server.Server;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The app against the backend stand-in (through the proxy setting), and how a test follows its screens. */
public abstract class AppRun {
    protected Server server;
    protected Application app;

    @Before public void startServer() throws Exception {
        // Port 0 lets the server take any free port. The proxy properties below send the app's
        // HTTP requests to it.
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // These statics outlive a test in the same JVM. Clearing them keeps one test's session and
        // loaded config out of the next.
        MyCookieStore.jsessionid = null;
        LoadConfigUrlUtil.util = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After public void stopServer() {
        // The dialog helpers are singletons, so a dialog left open would still show in the next
        // test.
        PopDialogUtil.getInstance().hideDialog();
        if (PopValidateUtil.getInstance().isShowing()) PopValidateUtil.getInstance().hideDialog();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Storage and phone permissions as a user grants them at the first start. */
    protected void grantStartPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The next screen the app opens, started as the system starts it. */
    protected <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** The intent of the next screen of the app (system screens such as the permission request skipped). */
    protected Intent nextIntent(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Starts without a component, such as the permission request, are dropped and polling goes
        // on. The first start that names a class is kept.
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null) started[0] = i;
            return started[0] != null;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The texts a user sees in a view tree, " | " after each. */
    protected static String texts(View v) {
        // Views that are GONE or INVISIBLE add nothing, and a TextView ends the descent. Example:
        // a visible "A" and a gone "B" give "A | ".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " | ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The innermost clickable view around the text shown in a view tree. */
    protected static View tap(View v, String shown) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(shown)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = tap(((ViewGroup) v).getChildAt(i), shown);
            if (hit != null) {
                // The first matching text in child order wins. Walking back up, the text view is
                // replaced by its nearest clickable ancestor, or kept if no ancestor is clickable.
                return hit.hasOnClickListeners() ? hit : v.hasOnClickListeners() ? v : hit;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds (up to 10 s): answers come from the stand-in's thread. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s. The condition is read once more for the assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static WhawkApplication application() {
        return WhawkApplication.application;
    }
}
