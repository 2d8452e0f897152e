/*
 * Album detail under the key detail, with bgimg, themeid, an iscare flag, img and title.
 */
package com.evrovex.pps.network.entity;

/**
 * 专辑详情
 */

public class ThemeDetailNewEntity {

    public DataBean detail;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String bgimg;
        public String themeid;
        public boolean iscare;
        public String img;
        public String title;
    }
}
