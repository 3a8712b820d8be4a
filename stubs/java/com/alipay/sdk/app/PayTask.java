// Stand-in for the Alipay SDK (com.alipay.sdk), written from the app's callers. Takes no payments.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Intercepts no url: returns false and never calls back, so the page loads as usual, unpaid. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
