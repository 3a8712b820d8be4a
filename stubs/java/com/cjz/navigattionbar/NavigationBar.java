// Working replacement for the com.cjz.navigattionbar NavigationBar view, written from the app's callers.
package com.cjz.navigattionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal bar whose child views, declared in the layout, are the tabs. Tapping tab i marks it
 * selected and calls onNavigation(i, reselected). Tab 0 starts selected.
 */
public class NavigationBar extends LinearLayout {
    private OnNavigationListener listener;
    private int selectedIndex;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = index == selectedIndex;
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onNavigation(index, reselected);
                    }
                }
            });
        }
        setSelectedIndex(selectedIndex);
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.listener = listener;
    }

    /** Marks tab index selected without calling the listener. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public interface OnNavigationListener {
        void onNavigation(int index, boolean reselected);
    }
}
