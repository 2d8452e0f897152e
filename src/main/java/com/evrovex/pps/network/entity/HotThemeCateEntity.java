/*
 * Recommended hot albums under themelist, each with themeid, img, title and an iscare flag.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 推荐热门专辑
 */

public class HotThemeCateEntity {

    public List<DataBean> themelist;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String themeid;
        public String img;
        public String title;
        public boolean iscare;
    }
}
