/*
 * Runs a listener once a set of permissions is held. checkPermissions calls it at once when
 * everything is already granted; otherwise it stores the listener under a fresh request code and
 * asks the system. The activity must forward its onRequestPermissionsResult here, where the
 * listener is taken out and run only if all were granted. The static map and counter are shared by
 * every caller.
 */
package com.evrovex.library.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检查工具：已有权限直接回调，否则申请，结果由 Activity 的 onRequestPermissionsResult 转回来
 */
public class PermissionsUtils {

    /**
     * Codes run from 0x100 to 0x1FF; e.g. when mNextCode is 255 the code is 0x1FF and the counter
     * wraps back to 0, giving 0x100 next.
     */
    private static final int REQUEST_CODE_BASE = 0x100;
    private static final int REQUEST_CODE_COUNT = 0x100;

    /**
     * Each pending request has its own code, so checks made at the same time (for example by an
     * activity and its fragments) each get their own result.
     */
    private static final SparseArray<PermissionsListener> mListeners = new SparseArray<>();
    /**
     * Not synchronized; callers are expected to be on the main thread.
     */
    private static int mNextCode = 0;

    public static void checkPermissions(Activity activity, PermissionsListener listener, String... permissions) {
        if (hasPermissions(activity, permissions)) {
            // Runs synchronously, before checkPermissions returns.
            listener.getSucceed();
            return;
        }
        int requestCode = REQUEST_CODE_BASE + mNextCode;
        // After 256 requests a code is reused; put then replaces any listener whose answer never
        // came back.
        mNextCode = (mNextCode + 1) % REQUEST_CODE_COUNT;
        mListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The listener runs only when every permission of the request was granted; a denied or
     * cancelled request just drops it.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Codes this class did not hand out, or already answered, are ignored.
        PermissionsListener listener = mListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // Removed before the checks, so the listener is released whatever the answer and runs at
        // most once.
        mListeners.remove(requestCode);
        // An empty result means the request was interrupted; it counts as a failure.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.getSucceed();
    }

    private static boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionsListener {
        /**
         * 所有权限都已获得
         */
        void getSucceed();
    }
}
