// Stand-in for Umeng share's ShareAction (com.umeng.socialize), which no registry serves.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One share: share() sends the media to the platform's app as an ACTION_SEND intent; open() first
 * shows a plain list of the display platforms to choose from. The listeners get onStart, then
 * onResult once the app has been handed the media, or onError when the app is missing or the media
 * can't be sent.
 */
public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA mPlatform;
    private UMWeb mWeb;
    private UMImage mImage;
    private final List<UMShareListener> mListeners = new ArrayList<>();

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        mImage = null;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        mWeb = null;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListeners.clear();
        mListeners.add(listener);
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        mListeners.clear();
        mListeners.addAll(Arrays.asList(listeners));
        return this;
    }

    /**
     * Closing the list without a choice shares nothing.
     */
    public void open() {
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameOf(mDisplayList[i]);
        }
        // A plain AlertDialog list of names here, unlike Umeng's SDK, whose open() shows its own
        // share board.
        new AlertDialog.Builder(mActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPlatform(mDisplayList[which]);
                        share();
                    }
                })
                .show();
    }

    public void share() {
        for (UMShareListener listener : mListeners) {
            listener.onStart(mPlatform);
        }
        try {
            if (mPlatform == null) {
                throw new IllegalStateException("no platform chosen");
            }
            if (!UMShareAPI.get(mActivity).isInstall(mActivity, mPlatform)) {
                throw new IllegalStateException(mPlatform + " app is not installed");
            }
            Intent intent;
            if (mWeb != null) {
                intent = mWeb.toSendIntent();
            } else if (mImage != null) {
                intent = mImage.toSendIntent(mActivity, PlatformConfig.getFileProvider(mPlatform));
            } else {
                throw new IllegalStateException("nothing to share");
            }
            // The media goes out as a plain ACTION_SEND intent to the platform's package, unlike
            // Umeng's SDK, which sends it through each platform's own SDK.
            intent.setPackage(UMShareAPI.packageOf(mPlatform));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            for (UMShareListener listener : mListeners) {
                listener.onError(mPlatform, e);
            }
            return;
        }
        // onResult fires as soon as the app has been started, unlike Umeng's SDK, which waits for
        // the platform to report back; onCancel is never called here.
        for (UMShareListener listener : mListeners) {
            listener.onResult(mPlatform);
        }
    }

    private static String nameOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            case QZONE:
                return "QQ空间";
            default:
                return "QQ";
        }
    }
}
