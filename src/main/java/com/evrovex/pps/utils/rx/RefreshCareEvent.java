package com.evrovex.pps.utils.rx;

/**
 * 刷新关注列表事件
 */
public class RefreshCareEvent {
}
