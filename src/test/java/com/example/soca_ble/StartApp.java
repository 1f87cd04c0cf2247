/*
 * Builds the intent from system properties, then registers the bound service and creates the lock
 * before the activity is built. It drives the activity through setup and drains the main looper,
 * and only then lets the lock settle. The screen is read once the lock has settled and has
 * reported any card, so the printed texts and the PNG show the state after that exchange.
 */
package com.example.soca_ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's start (run by the README's start command, not by the test suite): starts the
 * activity named by -Dstart with the extras of -Dextras ("key=value;key=value", "動作" as a byte),
 * makes BluetoothService available for binding, attaches the lock stand-in at the "位址" extra,
 * lets the lock report the card of -Dcard if given, prints the screen's texts and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dstart FloorActivity opens. The simple name is prefixed with the app package,
        // and asSubclass fails at once with a ClassCastException for a class that is not an
        // Activity.
        String name = System.getProperty("start", "FloorActivity");
        Class<? extends Activity> activityClass =
                Class.forName("com.example.soca_ble." + name).asSubclass(Activity.class);
        Intent intent = new Intent(app, activityClass);
        String password = "";
        // An empty -Dextras splits into one empty string, which the contains check skips. Only the
        // first '=' ends the key, so "a=b=c" gives key a and value b=c.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // Byte.parseByte throws a NumberFormatException for a value outside -128 to 127, so
            // such an extra stops the run before the activity exists.
            if (key.equals("動作")) intent.putExtra(key, Byte.parseByte(value));
            else intent.putExtra(key, value);
            // Either password key feeds the lock; if both are given, the pair that comes later in
            // the list wins.
            if (key.equals("密碼") || key.equals("系統密碼")) password = value;
        }
        Host.serveBluetoothService();
        String address = intent.getStringExtra("位址");
        LockStandIn lock = address == null ? null : new LockStandIn(app, address, password);

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (lock != null) {
            lock.settle();
            String card = System.getProperty("card");
            if (card != null) {
                lock.presentCard(Long.parseLong(card), 1);
                lock.settle();
            }
        }

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen texts: " + texts);
        System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
        // createBitmap throws if the decor view has zero width or height, so the screen must have
        // been laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, parents before children, and skips a view that is not VISIBLE
     * along with its whole subtree. Each non-empty text is appended as "[text] ".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
