/*
 * Contract for items that report and toggle an editable state.
 */
package com.evrovex.pps.widget;

public interface DragItemInterface {

    boolean isEditable();

    void setEditable(boolean isEditable);
}
