// Working replacement for the RxBus library's EventThread (com.hwangjr.rxbus), written from the app's callers.
package com.hwangjr.rxbus.thread;

public enum EventThread {
    /** The handler runs on the main looper. */
    MAIN_THREAD
}
