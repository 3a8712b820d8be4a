package com.evrovan.haitao.WebView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The system web view inside webview_layout (sys_webview). It keeps the pull-to-refresh layout
 * that wraps its page, and lets the pull start only while the page is scrolled to the top (the
 * layout's direct child is the wrapper, which never reports scrolling).
 */
public class WebView extends android.webkit.WebView {
    private SwipeRefreshLayout swipeRefreshLayout;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(t == 0);
        }
    }
}
