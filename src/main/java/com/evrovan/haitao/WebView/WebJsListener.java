/*
 * A JavaScript bridge object that forwards page calls to an OnJsAction on the UI thread. Calls are
 * ignored unless the context is an Activity, the listener is set and every string argument is
 * non-empty. Exceptions thrown by the listener are printed and never reach the page.
 */
package com.evrovan.haitao.WebView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

public class WebJsListener {
    private static final String tag = WebJsListener.class.getSimpleName();
    OnJsAction onJsAction;
    Context mContext;
    public WebJsListener(Context context, OnJsAction onJsAction) {
        this.mContext = context;
        this.onJsAction = onJsAction;
    }

    @JavascriptInterface
    public void jumpTo(final String action) {
        // Bridge calls arrive off the UI thread, so the action is posted to the activity's UI
        // thread; an empty action or a non-Activity context drops the call.
        if (!TextUtils.isEmpty(action) && mContext != null && onJsAction != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onJsAction.doAction(action);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void saveOid(final String oid, final String osource) {
        // Both oid and osource must be non-empty, so a call like saveOid("123", "") is ignored.
        if (!TextUtils.isEmpty(oid) && !TextUtils.isEmpty(osource) && mContext != null && onJsAction != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onJsAction.saveOid(oid, osource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
