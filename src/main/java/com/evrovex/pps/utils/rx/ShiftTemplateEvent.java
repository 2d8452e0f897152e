package com.evrovex.pps.utils.rx;

/**
 * 模板移动到其他专辑事件
 */
public class ShiftTemplateEvent {
}
