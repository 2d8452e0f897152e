// Stand-in for EasyPhotos (com.huantansheng.easyphotos), which no registry serves: a plain album
// picker, started as EasyPhotos.createAlbum(...)...start(requestCode).
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/**
 * Builder of one album pick. The picked photos come back to the activity's onActivityResult with
 * the request code given to start, as an ArrayList of Photo under "keyOfEasyPhotosResult"
 * (RESULT_OK); leaving without a pick returns RESULT_CANCELED and no data.
 */
public class EasyPhotos {
    /**
     * The engine can't travel in an Intent, so the album screen reads the one of the last
     * createAlbum.
     */
    private static ImageEngine sImageEngine;

    private final Activity mActivity;
    private int mCount = 1;
    private boolean mShowGif = false;

    private EasyPhotos(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param isShowCamera the album here has no camera cell (every caller passes false)
     */
    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        sImageEngine = imageEngine;
        return new EasyPhotos(activity);
    }

    public static ImageEngine getImageEngine() {
        return sImageEngine;
    }

    /**
     * The authority the camera cell would save its picture through; unused, as there is no camera
     * cell.
     */
    public EasyPhotos setFileProviderAuthority(String fileProviderAuthority) {
        return this;
    }

    /**
     * Most photos the user may pick (1 unless set).
     */
    public EasyPhotos setCount(int selectorMaxCount) {
        mCount = selectorMaxCount;
        return this;
    }

    /**
     * Whether gif images are listed (not unless set).
     */
    public EasyPhotos setGif(boolean showGif) {
        mShowGif = showGif;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(mActivity, EasyPhotosActivity.class);
        intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, mCount);
        intent.putExtra(EasyPhotosActivity.EXTRA_SHOW_GIF, mShowGif);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
