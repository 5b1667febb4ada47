package com.neusoft.si.lib.lvrip.base.global.event;

/**
 * EventBus 事件：H5 页面需要刷新令牌（如页面返回 403）。type 为事件类型，msg 为附带说明。
 */
public class H5RefTokenEvent {

    public final int type;
    public final String msg;

    public H5RefTokenEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
