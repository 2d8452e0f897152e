/*
 * Draws the manifest's launcher screen under Robolectric's native graphics and writes each visible
 * window to a PNG file. start finds the launch intent through the package manager and loads its
 * class by name. It builds the activity through setup, drains the looper, and saves the decor
 * view, plus the latest dialog if one is showing. save draws any view into an ARGB bitmap of its
 * laid-out size.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric. Robolectric creates the Application named in
 * the manifest, this starts the manifest's launcher activity and saves a PNG of each screen it
 * shows (the activity, and a dialog over it) under target/screens/.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the activity the manifest marks as launcher; the
        // component's class name is loaded by reflection.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work, such as a dialog shown from onCreate, before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "1-" + launcher.getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown.
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "2-" + dialog.getClass().getSimpleName());
        }
    }

    static void save(View view, String name) throws Exception {
        // A view that was never laid out reports 0, so a 1080 by 1920 canvas is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
