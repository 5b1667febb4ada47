/*
 * Exposes one Otto Bus, created at class load, returned by every getInstance call.
 */
package com.neusoft.gopaync.base.util;

import com.squareup.otto.Bus;

// 全局共享的 Otto 事件总线单例
public class BusHolder {

    private static final Bus bus = new Bus();

    public BusHolder() {
    }

    public static Bus getInstance() {
        return bus;
    }
}
