/*
 * SwipeRefreshLayout that gives horizontal drags to its children. It records the down x position,
 * and on a move that strays sideways past touch slop plus 60 px it declines to intercept.
 */
package com.evrovan.haitao.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;
    public VerticalSwipeRefreshLayout(Context context, AttributeSet attr) {
        super(context, attr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                // For example, with a touch slop of 16 px, a sideways move beyond 76 px is left to
                // the child, and smaller moves go to the refresh logic.
                if (Math.abs(curX - downX) > touchSlop + 60) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
