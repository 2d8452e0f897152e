// Stand-in for Umeng share's UMWeb (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.media;

import android.content.Intent;
import android.text.TextUtils;

/**
 * A web page to share: its address with a title, a description and a thumb.
 */
public class UMWeb {
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Kept with the page; a plain send intent has no place for it.
     */
    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    /**
     * Sent as text: the title as subject, then the description and the address.
     */
    public Intent toSendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        String text = TextUtils.isEmpty(mDescription) ? mUrl : mDescription + "\n" + mUrl;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
