package com.evrovex.pps.utils.rx;

/**
 * 关闭选图页面（单选/多选）的事件
 */
public class MultiDiaryEvent {
}
