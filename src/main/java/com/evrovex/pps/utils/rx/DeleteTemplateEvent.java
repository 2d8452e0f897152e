package com.evrovex.pps.utils.rx;

/**
 * 专辑里的模板被删除事件
 */
public class DeleteTemplateEvent {
}
