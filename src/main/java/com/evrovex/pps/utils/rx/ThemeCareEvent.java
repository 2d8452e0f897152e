package com.evrovex.pps.utils.rx;

/**
 * 关注/取消关注主题事件
 */
public class ThemeCareEvent {
}
