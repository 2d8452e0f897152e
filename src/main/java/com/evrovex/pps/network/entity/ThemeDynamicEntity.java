/*
 * Album post list under dynamicList. Only DataBean implements Serializable, not the outer class,
 * so single posts can be written with Java serialization but the whole response cannot. Each post
 * has author, image, content, praise and comment counts, and a string addtime.
 */
package com.evrovex.pps.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专辑动态列表
 */

public class ThemeDynamicEntity {

    public List<DataBean> dynamicList;
    public String busCode;
    public String busMsg;

    public static class DataBean implements Serializable {
        public String userimg;
        public String img;
        public String content;
        public int praisenum;
        public boolean ispraise;
        public int commentnum;
        public String addtime;
        public String userid;
        public String did;
        public String username;
        public String themeid;
    }
}
