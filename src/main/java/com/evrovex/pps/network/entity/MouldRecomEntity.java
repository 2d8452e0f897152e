/*
 * Praise or dislike reply carrying only busCode and busMsg.
 */
package com.evrovex.pps.network.entity;

/**
 * 模板操作:点赞,踩
 */
public class MouldRecomEntity {

    public String busCode;
    public String busMsg;
}
