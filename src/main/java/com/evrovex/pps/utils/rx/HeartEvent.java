package com.evrovex.pps.utils.rx;

/**
 * 心跳刷新用户资料成功事件
 */
public class HeartEvent {
}
