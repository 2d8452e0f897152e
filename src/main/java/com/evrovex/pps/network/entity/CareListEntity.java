/*
 * Followed-album list under themelist. Its isdefault is an int here, so a non-numeric value in the
 * JSON makes Gson fail the parse.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 猜你关注
 */

public class CareListEntity {

    public List<ThemeListBean> themelist;
    public String busCode;
    public String busMsg;

    public static class ThemeListBean {
        public String themeid;
        public String title;
        public String img;
        public String sub;
        public boolean iscare;
        public int isdefault;
    }
}
