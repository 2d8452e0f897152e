/*
 * Runtime-permission base activity: checkPermission remembers one CheckPermListener and either
 * reports success at once or asks EasyPermissions. EasyPermissions receives the system result
 * through onRequestPermissionsResult and answers through the PermissionCallbacks methods here.
 * Full grant leads to superPermission, and denial leads to deniedPermission unless the
 * never-ask-again check takes over.
 */
package com.evrovex.library.common.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovex.library.common.R;
import com.evrovex.library.common.permission.EasyPermissions;

import java.util.List;

/**
 * EasyPermissions 的基类，全局复用
 */

public class BasePermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    protected static final int RC_PERM = 123;
    protected static int reSting = R.string.ask_again;

    /**
     * Only the listener from the latest checkPermission call is kept, so an earlier pending
     * request reports to the newer listener.
     */
    private CheckPermListener mListener;

    /**
     * Cancel button handler for the never-ask-again check; it reports denial with null rather than
     * a list, so deniedPermission must accept null.
     */
    private android.content.DialogInterface.OnClickListener cancelClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (mListener != null) {
                mListener.deniedPermission(null);
            }
        }
    };

    public BasePermissionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void checkPermission(CheckPermListener listener, int rationale, String... permissions) {
        this.mListener = listener;
        // When every permission is already held, superPermission runs synchronously inside this
        // call and no request is made.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            if (mListener != null) {
                mListener.superPermission();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(rationale), RC_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        boolean returnValue = EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, cancelClicked, perms);
        // When the never-ask-again check returns true, the listener is skipped here; the
        // cancelClicked handler passed to that check then reports the denial.
        if (!returnValue && mListener != null) {
            mListener.deniedPermission(perms);
        }
    }

    public interface CheckPermListener {
        void superPermission();
        void deniedPermission(List<String> perms);
    }
}
