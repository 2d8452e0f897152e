/*
 * Album detail with one theme object: thid, title, sub, img, int clickNum and resNum, and an int
 * addTime.
 */
package com.evrovex.pps.network.entity;

/**
 * 专辑详情
 */
public class ThemeDetailEntity {

    public ThemeBean theme;
    public String busCode;
    public String busMsg;

    public static class ThemeBean {
        public String thid;
        public int clickNum;
        public String img;
        public int resNum;
        public String title;
        public String sub;
        public int addTime;
    }

}
