/*
 * Keeps an app-wide list of open activities, oldest first, whose length is capped by the device's
 * memory class; pushing past the cap finishes the oldest activity. One instance is created on the
 * first getInstance call, and because its constructor reads the ActivityManager through
 * HaiTaoApp.getInstance(), that first call must come after the application object exists.
 */
package com.evrovan.haitao.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.evrovan.haitao.HaiTaoApp;

import java.util.LinkedList;

/**
 * 管理当前App Activity状态
 */

public class ActivityStack {
    private static volatile ActivityStack instance;
    private static final String TAG = ActivityStack.class.getSimpleName();

    public LinkedList<Activity> activities;
    //栈的最大容量，按内存等级调整
    int maxSize = 10;

    /**
     * 初始化当前Activity管理栈
     */
    private ActivityStack() {
        activities = new LinkedList<>();
        ActivityManager am = (ActivityManager) HaiTaoApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        int largeMemoryClass = am.getLargeMemoryClass();
        // Every branch assigns maxSize, so its field default is never used; a memory class of 192,
        // for example, gives a cap of 8.
        if (memoryClass <= 100) {
            maxSize = 5;
        } else if (memoryClass > 100 && memoryClass <= 200) {
            maxSize = 8;
        } else if (memoryClass > 200 && memoryClass <= 300) {
            maxSize = 10;
        } else {
            maxSize = 15;
        }
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        // At the cap the oldest entry is evicted before adding, so the size never exceeds maxSize:
        // with a cap of 5 and five entries, pushing a sixth finishes the first and leaves five.
        if (activities.size() >= maxSize) {
            Activity act = activities.removeFirst();
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
        activities.addLast(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop empties the list whether or not finished activities later call
        // remove.
        activities.clear();
    }
}
