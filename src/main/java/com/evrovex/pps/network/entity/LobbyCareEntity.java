/*
 * Followed-lobby home response that combines a dynamicList of posts with a themeList of albums and
 * an int recomindex. The outer class and both nested beans implement Serializable, so a whole
 * response can be written with Java serialization. Each post carries the poster's id, name and
 * image, its album's id, name and image, its text and image, praise and comment counts, an
 * ispraise flag, a long addtime and an int isdefault.
 */
package com.evrovex.pps.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 大厅关注首页列表
 */

public class LobbyCareEntity implements Serializable {

    public List<DynamicListBean> dynamicList;
    public String busCode;
    public String busMsg;

    public List<ThemeListBean> themeList;

    public int recomindex;

    public static class DynamicListBean implements Serializable {
        //CHECKSTYLE:OFF
        public String userimg;
        public String img;
        public int isdefault;
        public String content;
        public int praisenum;
        public boolean ispraise;
        public int comnum;
        public long addtime;
        public String dynamicid;
        public String username;
        public String themeid;
        public String userid;
        public String themeimg;
        public String themename;
        //CHECKSTYLE:ON
    }

    public static class ThemeListBean implements Serializable {
        public String themeid;
        public String title;
        public String img;
        public boolean iscare;
    }
}
