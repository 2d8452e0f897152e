package com.evrovex.pps.widget;

/**
 * Process-wide hand-over for data too large for an intent: the sender stores it, the screen it
 * starts reads it back. The data stays until it is replaced.
 */
public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();

    private String[] mData;

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public void setData(String[] data) {
        mData = data;
    }

    public String[] getData() {
        return mData;
    }
}
