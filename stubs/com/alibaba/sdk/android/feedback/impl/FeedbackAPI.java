// Stand-in for FeedbackAPI of Alibaba's feedback SDK (com.alibaba.sdk.android.feedback), which no
// registry serves.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

/**
 * The feedback screen is the SDK's own page on Alibaba's feedback service, which is not here; the
 * app never initialises the SDK either. Opening it only writes that to the log.
 */
public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";

    public static void openFeedbackActivity() {
        Log.w(TAG, "openFeedbackActivity: no feedback service in this build");
    }
}
