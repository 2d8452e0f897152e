/*
 * Common response body: business code and message, filled by Gson by field name.
 */
package com.evrovex.library.common.network.entity;

/**
 * 通用响应实体，只有业务码和消息
 */
public class CommonEntity {

    public String busCode; // "0":成功
    public String busMsg; // 返回的消息
}
