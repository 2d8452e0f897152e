/*
 * Result holding content text and a mouldList of mid and rate pairs.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 获取快速服务结果
 */

public class KuaisuEntity {
    public List<MouldListBean> mouldList;
    public String content;
    public String busCode;
    public String busMsg;

    public static class MouldListBean {
        public String mid;
        public String rate;
    }
}
