/*
 * Templates that used a sticker, under recomList. Each carries mid, author id, image and name,
 * template img, addtime and rate strings, an int praisenum and ispraise.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 贴纸详情/参与的模板列表
 */
public class PastIncludeEntity {

    public List<DataBean> recomList;
    public String busCode;
    public String busMsg;

    public static class DataBean {
        public String mid;
        public String userid;
        public boolean ispraise;
        public String userimg;
        public String username;
        public String img;
        public String addtime;
        public String rate;
        public int praisenum;
    }
}
