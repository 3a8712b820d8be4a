// Working replacement for the RxBus library's Bus (com.hwangjr.rxbus), written from the app's callers.
package com.hwangjr.rxbus;

import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.ThreadEnforcer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * post(tag, event) calls every registered @Subscribe method that lists the tag and whose one
 * parameter accepts the event. MAIN_THREAD is the only EventThread, so handlers always run on the
 * main looper: directly when posted from it, otherwise through a main-looper Handler.
 */
public class Bus {
    /** Kept in registration order, so handlers are called in the order their objects registered. */
    private final Map<Object, List<Method>> handlers = new LinkedHashMap<>();

    public Bus(ThreadEnforcer enforcer) {
        // ANY is the only enforcer, so nothing is checked.
    }

    public void register(Object object) {
        List<Method> methods = new ArrayList<>();
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        synchronized (handlers) {
            handlers.put(object, methods);
        }
    }

    public void unregister(Object object) {
        synchronized (handlers) {
            handlers.remove(object);
        }
    }

    public void post(String tag, final Object event) {
        List<Object[]> targets = new ArrayList<>();
        synchronized (handlers) {
            for (Map.Entry<Object, List<Method>> entry : handlers.entrySet()) {
                for (Method method : entry.getValue()) {
                    if (hasTag(method, tag) && method.getParameterTypes()[0].isInstance(event)) {
                        targets.add(new Object[]{entry.getKey(), method});
                    }
                }
            }
        }
        for (final Object[] target : targets) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(target[0], (Method) target[1], event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(target[0], (Method) target[1], event);
                    }
                });
            }
        }
    }

    private static boolean hasTag(Method method, String tag) {
        for (Tag t : method.getAnnotation(Subscribe.class).tags()) {
            if (t.value().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Object target, Method method, Object event) {
        synchronized (handlers) {
            // An object unregistered before a queued delivery runs gets nothing.
            if (!handlers.containsKey(target)) {
                return;
            }
        }
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
