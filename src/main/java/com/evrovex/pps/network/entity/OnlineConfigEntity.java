/*
 * Online settings: two ImgParam objects each wrapping one param string, an int imgWidth, and swd
 * and refer strings.
 */
package com.evrovex.pps.network.entity;

/**
 * 在线参数
 */
public class OnlineConfigEntity {

    public String busCode;
    public String busMsg;
    public ImgParam imgView;
    public ImgParam imgSmall;
    public int imgWidth;
    public String swd;
    public String refer;

    public static class ImgParam {
        public String param;
    }
}
