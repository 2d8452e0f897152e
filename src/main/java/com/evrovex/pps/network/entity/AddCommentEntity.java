/*
 * Added-comment reply: new cid and long addTime, plus busCode/busMsg status.
 */
package com.evrovex.pps.network.entity;

/**
 * 添加评论
 */
public class AddCommentEntity {

    public long addTime;
    public String cid;
    public String busCode;
    public String busMsg;
}
