/*
 * Supplies new ViewHolder instances on demand, one per createViewHolder call.
 */
package com.evrovex.pps.widget.banner.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
