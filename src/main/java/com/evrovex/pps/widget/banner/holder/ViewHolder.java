/*
 * Builds one banner page's View from a Context, then fills it with one position's data.
 */
package com.evrovex.pps.widget.banner.holder;

import android.content.Context;
import android.view.View;

public interface ViewHolder<T> {
    View createView(Context context);
    void onBind(Context context, int position, T data);
}
