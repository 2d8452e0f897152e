/*
 * Template example library under mouldList. Each entry holds author id, image and name, template
 * img, desc, tips, rate, mid, praisenum, ispraise, and addtime as an int.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 模板范例库
 */

public class TemplateLibraryEntity {

    public String busCode;
    public String busMsg;
    public List<MouldListBean> mouldList;

    public static class MouldListBean {
        public String tips;
        public boolean ispraise;
        public String img;
        public String desc;
        public String userimg;
        public String userid;
        public int addtime;
        public String rate;
        public String username;
        public int praisenum;
        public String mid;
    }
}
