/*
 * Wraps an AlertDialog that asks the user to confirm leaving and finishes the given activity on
 * confirm.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * @Description 退出应用确认弹窗
 */
public class ExitDialog {
    /**
     * Built once in the constructor, so show can be called again to reopen the same dialog.
     */
    private AlertDialog mDialog;

    public ExitDialog(final Activity activity) {
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_app_tip)
                .setNegativeButton(R.string.exit_app_cancel, null)
                .setPositiveButton(R.string.exit_app_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this activity finishes; other activities in the task stay.
                        activity.finish();
                    }
                })
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
