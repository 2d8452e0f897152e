/*
 * Splash notice reply with one notice. Its show, popup, click and close settings are ints, while
 * the image and click target are strings.
 */
package com.evrovex.pps.network.entity;

/**
 * 闪屏公告
 */
public class NoticeEntity {

    public NoticeBean notice;
    public String busCode;
    public String busMsg;

    public static class NoticeBean {
        //CHECKSTYLE:OFF
        public int showType;
        public String showImg;
        public int popupNum;
        public int clickType;
        public String clickUrl;
        public int isClose;
        //CHECKSTYLE:ON
    }
}
