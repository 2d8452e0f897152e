package com.evrovex.pps.utils.rx;

/**
 * 模板已保存（新建模板）事件
 */
public class CreateTemplateEvent {
}
