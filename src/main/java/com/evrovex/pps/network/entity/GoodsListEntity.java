/*
 * Paid background bundle list. Each item has int price, originPrice, isTimeLimit and countDown,
 * and string goods code, image, name, type, module and time-limit type.
 */
package com.evrovex.pps.network.entity;

import java.util.List;

/**
 * 付费背景大礼包信息
 */
public class GoodsListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> list;

    public static class DataBean {
        public int price;
        public int originPrice;
        public int isTimeLimit;
        public int countDown;
        //CHECKSTYLE:OFF
        public String goodsCode;
        public String goodsImg;
        public String timeLimitType;
        public String goodsName;
        public String goodsType;
        public String goodsModule;
        //CHECKSTYLE:ON
    }
}
