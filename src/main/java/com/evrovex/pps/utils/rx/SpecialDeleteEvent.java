package com.evrovex.pps.utils.rx;

/**
 * 专辑删除成功事件
 */
public class SpecialDeleteEvent {
}
