/*
 * Requests runtime permissions and routes the outcome to PermissionCallbacks. requestPermissions
 * may show a rationale dialog before asking the system; the activity then passes the system's
 * answer to onRequestPermissionsResult, which splits it into granted and denied groups. After a
 * denial, checkDeniedPermissionsNeverAskAgain decides whether to send the user to the app's
 * settings page. Nothing is kept between calls; the request code is the only link between a
 * request and its answer.
 */
package com.evrovex.library.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限的申请与结果分发
 */
public class EasyPermissions {

    /**
     * Implemented by the screen that asks; the cancel path of the rationale dialog reaches it only
     * when the activity itself implements it.
     */
    public interface PermissionCallbacks {

        /**
         * Receives only the permissions granted in this answer; it runs before onPermissionsDenied
         * or onPermissionsAllGranted.
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /**
         * 本次申请的权限全部获得
         */
        void onPermissionsAllGranted();

        /**
         * Also called with the full requested list when the user cancels the rationale dialog,
         * without the system ever being asked.
         */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * An empty list returns true; the first missing permission stops the loop.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the system says a rationale should be shown for any of the permissions, the rationale
     * dialog comes first: OK asks the system, cancel reports all of them denied.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        // True when any permission needs a rationale; once it is true the || skips asking about
        // the rest.
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            // The answer arrives later in the activity's onRequestPermissionsResult with this
            // requestCode.
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Not cancelable, so the user has to pick a button and one of the two paths always runs.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    /**
     * 把系统返回的结果分成已获得和被拒绝两组回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        // Example: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] give
        // onPermissionsGranted([CAMERA]) and then onPermissionsDenied([RECORD_AUDIO]), and
        // onPermissionsAllGranted is not called.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // The two arrays are read in step, so grantResults must be at least as long as
        // permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // When both arrays are empty, as when the request was interrupted, no callback runs at
        // all.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        } else if (!granted.isEmpty()) {
            callbacks.onPermissionsAllGranted();
        }
    }

    /**
     * A denied permission for which no rationale may be shown any more was denied with "never ask
     * again": a dialog then offers the app's settings page and true is returned.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String rationale,
                                                             int positiveButton, int negativeButton,
                                                             DialogInterface.OnClickListener negativeButtonOnClickListener,
                                                             List<String> deniedPerms) {
        // Stops at the first such permission, so at most one dialog is shown even when several
        // match.
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                // Not cancelable, so one of the two buttons always closes it; a null negative
                // listener only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setCancelable(false)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system details page of this app, where the user can
                                // switch the permission on by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeButton, negativeButtonOnClickListener)
                        .show();
                // True only means the dialog was shown; the user may still choose the negative
                // button.
                return true;
            }
        }
        // False when every denied permission may still be asked again, including when the list is
        // empty.
        return false;
    }
}
