// Working replacement for the RxBus library's @Subscribe (com.hwangjr.rxbus), written from the app's callers.
package com.hwangjr.rxbus.annotation;

import com.hwangjr.rxbus.thread.EventThread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public one-parameter method of a registered object as a handler for the given tags. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Tag[] tags();

    EventThread thread();
}
