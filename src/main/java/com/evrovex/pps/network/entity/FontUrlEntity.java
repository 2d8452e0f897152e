/*
 * Reply holding the font library address in load, plus status.
 */
package com.evrovex.pps.network.entity;

/**
 * 获取字库地址
 */
public class FontUrlEntity {

    public String load;
    public String busCode;
    public String busMsg;
}
