package com.evrovex.library.common.bus.event;

/**
 * 网络恢复连接的事件
 */
public class NetWorkChangeEvent {
}
