/*
 * Lazily creates one shared event bus with double-checked locking; ThreadEnforcer.ANY lets posting
 * and registering happen on any thread.
 */
package com.evrovan.haitao.common;

import com.hwangjr.rxbus.Bus;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

public class BusHolder {
    private static volatile Bus bus;

    public static Bus getBus() {
        if (bus == null) {
            synchronized (BusHolder.class) {
                if (bus == null) {
                    bus = new Bus(ThreadEnforcer.ANY);
                }
            }
        }
        return bus;
    }
}
