/*
 * Price option with no constructor, so every field starts at its Java default.
 */
package com.evrovex.pps.bean;

public class VipPriceBean {
    public String type;
    public String priceName; // 价格文字
    public int originPrice; // 原始价格
    public int price; // 价格
    public boolean isRecommend;//是否推荐
}
