/*
 * Starts the launcher activity under Robolectric and then starts each activity that the previous
 * one started, so it ends on the first screen that opens nothing more. It then prints that
 * screen's visible view tree and renders it to a PNG. Native graphics mode and the fixed
 * qualifiers give a real bitmap at 360x640dp, xhdpi.
 */
package com.soldania.easysafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does (mvn -q test -Dtest=AppLauncher), follows the screens it
 * opens, prints the visible views of the last one and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // On a fresh database the chain runs from LoginActivity to the registration screen. The
        // loop stops when getNextStartedActivity returns null, so activity holds the last screen
        // started.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Runs the work posted to the main looper, so layout and view updates are done before the
        // dump.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size; at xhdpi density 2.0, 360x640dp gives
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children, so only what is
        // shown gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // The > 0 check keeps out View.NO_ID (-1), which has no resource entry name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // EditText and Button are TextViews too, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
