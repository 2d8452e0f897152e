/*
 * All templates for one request id, under module. Each has mid, img, bgimg, title and an int
 * order.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 当前请求ID下所有模板信息
 */
public class MouldEntity {

    public List<DataBean> module;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String mid;
        public String img;
        public String bgimg;
        public String title;
        public int order;
    }
}
