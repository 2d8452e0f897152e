/*
 * Holds only the busCode/busMsg pair; AliPayEntity and WXPayEntity extend it.
 */
package com.evrovex.pps.network.entity;

/**
 * 基础请求响应实体类，用于响应值为基础类型是赋值
 *
 */
public class BaseEntity {

    public String busCode;
    public String busMsg;
}
