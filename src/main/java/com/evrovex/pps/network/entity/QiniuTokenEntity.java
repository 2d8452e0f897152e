/*
 * Reply carrying a token string beside busCode and busMsg.
 */
package com.evrovex.pps.network.entity;

public class QiniuTokenEntity {

    public String busCode;
    public String busMsg;
    public String token;
}
