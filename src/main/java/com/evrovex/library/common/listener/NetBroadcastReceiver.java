/*
 * Turns connectivity broadcasts into a single network-type callback. The receiver itself does not
 * register; whoever registers it also sets the listener, and broadcasts with no listener are
 * ignored.
 */
package com.evrovex.library.common.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化的广播接收器
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * One listener at a time; setting another replaces it, and setting null silences the receiver.
     */
    private NetWorkStateListener mListener;

    public void setNetWorkStateListener(NetWorkStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the receiver may share an IntentFilter with other actions.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || mListener == null) {
            return;
        }
        mListener.onNetWorkStateChange(getNetWorkType(context));
    }

    /**
     * The type of the active connection (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or -1
     * when there is none.
     */
    private int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting or is already lost also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public interface NetWorkStateListener {
        /**
         * @param netType 当前网络类型，-1 表示没有网络
         */
        void onNetWorkStateChange(int netType);
    }
}
