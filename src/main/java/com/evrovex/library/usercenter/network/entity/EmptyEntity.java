package com.evrovex.library.usercenter.network.entity;

/**
 * 空实体
 */
public class EmptyEntity {
    /**
     * Only "000" means success; callers compare this string, not an HTTP status.
     */
    public String busCode; // 000:成功
    public String busMsg; // 返回的消息
    // 这里可能还会有其他字段，只取部分字段，其他忽略
}
