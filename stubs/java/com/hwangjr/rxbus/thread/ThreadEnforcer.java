// Working replacement for the RxBus library's ThreadEnforcer (com.hwangjr.rxbus), written from the app's callers.
package com.hwangjr.rxbus.thread;

public enum ThreadEnforcer {
    /** Lets events be posted and handlers registered from any thread. */
    ANY
}
