// Stand-in for the owner class d of Alibaba feedback SDK's H5 notify receiver (e, which the project
// holds in src/main/java); the SDK is served by no registry.
package com.alibaba.sdk.android.feedback.xblink.f.b;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the source ids whose H5 notify broadcasts are wanted (f); e hands each wanted one back
 * through access$7100, and it is written to the log, as no H5 page of the SDK is here to take it.
 */
class d {
    private static final String TAG = "xblink";

    final Set<String> f = new HashSet<>();

    static void access$7100(d owner, String sourceId, String fromId, String data) {
        owner.a(sourceId, fromId, data);
    }

    private void a(String sourceId, String fromId, String data) {
        Log.d(TAG, "h5notify sourceId=" + sourceId + ", fromId=" + fromId + ", data=" + data);
    }
}
