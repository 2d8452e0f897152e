package com.evrovex.pps.utils.rx;

/**
 * 动态发布成功事件
 */
public class PublishTrendsEvent {
}
