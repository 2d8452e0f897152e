// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize), which no registry serves.
package com.umeng.socialize.bean;

/**
 * The platforms the app shares to and signs in with.
 */
public enum SHARE_MEDIA {
    /**
     * Only five platforms here; Umeng's enum lists many more.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QZONE,
    QQ
}
