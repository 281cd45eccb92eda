// Stand-in for a phone's launcher: starts the backend stand-in, then under Robolectric creates the manifest's
// Application and its MAIN/LAUNCHER activity, lets the app run as a user would watch it (accepting the first-run
// agreement), prints each screen it reaches and saves a screenshot of the last one.
// Run (see README):  mvn -q test-compile exec:exec   -> target/launch.png
package com.selrovex.jzrealestateregistrationapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovex.stub.server.Server;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class LaunchMain {
    static String out = "target/launch.png";

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            List<ActivityController<? extends Activity>> open = new ArrayList<>();
            Dialog answered = null;
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                // An intent without a component is only printed, where Android would resolve it to
                // a matching activity, possibly of another app; the loop stays on the current
                // screen.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("system screen (not opened here): " + intent.getAction());
                } else if (intent != null) {
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                    open.add(started);
                    screen = started.get();
                    System.out.println("screen: " + screen.getClass().getSimpleName());
                    // Unlike a phone, which runs on, the run stops 30 seconds after the last
                    // screen started, or 5 for MainTabActivity, then screenshots it.
                    end = System.currentTimeMillis() + (screen.getClass().getSimpleName().equals("MainTabActivity") ? 5000 : 30000);
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != answered && dialog.isShowing()) {
                    answered = dialog;
                    // The latest showing dialog's submit view is tapped at once, where a real user
                    // could decline or leave it open.
                    View agree = dialog.findViewById(R.id.submit);
                    System.out.println("dialog: " + text(dialog.getWindow().getDecorView()).trim() + (agree != null ? " -> tap " + ((TextView) agree).getText() : ""));
                    if (agree != null) agree.performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
                for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                    if (c.get().isFinishing()) { // the system destroys a finished screen
                        c.pause().stop().destroy();
                        open.remove(c);
                    }
                }
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(100);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("shown: " + screen.getClass().getSimpleName() + " [" + text(root).trim() + "]");
            System.out.println("screenshot: " + out);
        }
    }

    /** The visible texts of a view tree, in drawing order. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " | " : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) out = args[0];
        Server server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.out.println("backend stand-in on 127.0.0.1:" + server.port());
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
