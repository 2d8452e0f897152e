/*
 * Gives the editor tests shared steps that work through the Robolectric application and its
 * shadows, not through any state of their own, so anything they set up lasts for the rest of the
 * test. That covers the bounded wait, one-colour picture files, touch strokes, permission grants,
 * a lost network, finding the next screen and resetting Publisher. A test usually writes a
 * picture, starts an activity on its path, drives it with clicks or stroke, then waits with await
 * before reading views, toasts or started intents.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovex.library.usercenter.UserTesting;
import com.evrovex.pps.publish.Publisher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the editor tests: waiting (through UserTesting) for work on other threads (io,
 * Glide, Qiniu, the recorder) that reports on the main looper, and pictures and touches as a person
 * would give them.
 */
public final class EditorTesting {

    /** A 1x1 GIF89a. */
    public static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, (byte) 128, 0, 0, 0, 0, 0, (byte) 255,
            (byte) 255, (byte) 255, 33, (byte) 249, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /**
     * Holds only static helpers; no instance is ever made.
     */
    private EditorTesting() {
    }

    /**
     * Runs the main looper, its clock following real time (the recorder schedules frames by it),
     * until the condition holds, for at most fifteen seconds.
     */
    public static void await(BooleanSupplier condition) {
        // Every editor test shares the 20 ms step and the 15_000 ms limit given here, so changing
        // them changes every wait in these tests.
        UserTesting.await(condition, Duration.ofMillis(20), 15_000);
    }

    /** A picture file of one colour. */
    public static File picture(File dir, String name, int width, int height, int color) throws Exception {
        // Creates the folder when it is missing; the result is ignored, so a folder that cannot be
        // made shows up as the FileOutputStream failure below.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a name ending in the lowercase .png suffix gives PNG; any other name, such as
            // photo.jpg or wide.PNG, is written as JPEG at quality 100.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static File picture(String name, int width, int height, int color) throws Exception {
        // Every call writes into the same cache folder, so a second picture with the same name
        // replaces the first.
        return picture(RuntimeEnvironment.getApplication().getCacheDir(), name, width, height, color);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; each event comes from its
        // own obtain, so the events of a stroke do not share a down time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatch is over; a view that keeps it past
        // dispatchTouchEvent must copy it.
        event.recycle();
    }

    /** A finger drawn through the points, down on the first and up on the last. */
    public static void stroke(View view, float... xy) {
        // xy holds x,y pairs and needs at least one pair; an odd length makes the loop read one
        // past the end.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            float steps = 8;
            // Each segment becomes 8 equal moves; from (40,20) to (200,20) they land at x 60, 80,
            // and so on up to 200, and k/steps reaches exactly 1.0, so the last move hits the end
            // point.
            for (int k = 1; k <= steps; k++) {
                touch(view, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * k / steps,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / steps);
            }
        }
        // The up lands where the last move already is; with a single pair the stroke is a tap with
        // no moves at all.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Answers the activity's last permission request as the person would: allow. */
    public static void allowRequestedPermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was requested", request);
        // Grants on the application first, so checks made inside the callback below already see
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // is reported allowed.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device loses its network: no network reports CONNECTED any more. */
    public static void offline() {
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and Wi-Fi both get a DISCONNECTED NetworkInfo that is not available; other
            // network types keep whatever the shadow held.
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** The next screen the activity started, skipping the permission dialog's own. */
    public static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            // Each call takes one intent off the shadow's queue, so this drops every
            // REQUEST_PERMISSIONS intent and returns the first other one, or null when the queue
            // is empty.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /**
     * Publisher is one per process and keeps the cache folders of the test that made it; each test
     * gets a new one for its own folders.
     */
    public static void newPublisher() throws Exception {
        // Throws NoSuchFieldException if the sPublisher field is renamed.
        Field field = Publisher.class.getDeclaredField("sPublisher");
        field.setAccessible(true);
        // The field is static, so null is the target, and the new value null clears the instance.
        field.set(null, null);
    }
}
