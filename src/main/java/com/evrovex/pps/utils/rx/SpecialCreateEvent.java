package com.evrovex.pps.utils.rx;

/**
 * 专辑新建成功事件
 */
public class SpecialCreateEvent {
}
