package selvalin.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selvalin.vpn.main.MainFragment;
import stubs.AndroidHost;

/**
 * Starts the app as a user would, in its Android host Robolectric, against the stand-ins of
 * stubs/: mvn -q test -Dtest=LaunchApp. Surefire's default includes do not match this class, so
 * the test run leaves it out. It prints each screen's view tree and writes each screen as a PNG
 * under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.prepare(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // As a user taps Allow on the permission dialog.
        shadowOf(app).grantPermissions(controller.get().requiredPermissions);
        MainActivity main = controller.setup().get();
        AndroidHost.runUntil(app, () -> main.getCurrentFragment() instanceof MainFragment);
        System.out.println("current fragment: " + main.getCurrentFragment());
        // The activities that the app starts on top, such as the activation screen.
        List<Activity> screens = new ArrayList<>();
        screens.add(main);
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, intent).setup().get());
            }
        }
        // The main screen's own requests (addresses, flag, VPN credentials).
        AndroidHost.run(3000);
        for (Activity screen : screens) {
            show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                show(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static int shown;

    /** Prints a window's view tree and writes it as target/screenshots/<n>-<name>.png. */
    private static void show(String name, View root) throws Exception {
        name = ++shown + "-" + name;
        System.out.println("== " + name);
        dump(root, "");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static void dump(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String visibility = new String[]{"visible", "invisible", "gone"}[view.getVisibility() / 4];
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + visibility
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
