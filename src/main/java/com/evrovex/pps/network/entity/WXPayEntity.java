/*
 * Payment parameters as strings (app, partner, prepay, nonce, timestamp, pkg, sign, param) beside
 * BaseEntity's inherited status pair.
 */
package com.evrovex.pps.network.entity;

/**
 * 微信支付
 */
public class WXPayEntity extends BaseEntity {
    public String app;
    public String partner;
    public String prepay;
    public String nonce;
    public String timestamp;
    public String pkg;
    public String sign;
    public String param;
}
