/*
 * Forwards h5notify broadcasts to its owner: it reads the sourceId, data and fromId extras, and
 * calls d.access$7100 only when the action matches and the owner's f contains sourceId.
 */
package com.alibaba.sdk.android.feedback.xblink.f.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class e extends BroadcastReceiver {
    final d a;

    e(d owner) {
        this.a = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored before any extra is read.
        if (intent == null)
            return;

        String sourceId = intent.getStringExtra("sourceId");
        String data = intent.getStringExtra("data");
        String fromId = intent.getStringExtra("fromId");
        if ("com.alibaba.mobileim.ui.windvane.h5notify".equals(intent.getAction())) {
            if (!this.a.f.contains(sourceId)) {
                return;
            }
            d.access$7100(this.a, sourceId, fromId, data);
        }
    }
}
