// Working replacement for the RxBus library's @Tag (com.hwangjr.rxbus), written from the app's callers.
package com.hwangjr.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Tag {
    String value();
}
