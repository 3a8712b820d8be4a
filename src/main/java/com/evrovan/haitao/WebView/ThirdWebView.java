/*
 * A RelativeLayout that inflates a layout holding the app's WebView, an error panel and a reload
 * button, then configures that WebView. It attaches a HaiTaoWebChromeClient and a
 * ThirdWebViewClient to the WebView. The client reaches back through this view to show llError
 * when a load fails offline, and the reload button hides the panel and reloads the page.
 * setActivity must be called before navigation, because the client needs the activity to start
 * intents.
 */
package com.evrovan.haitao.WebView;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.haitao.R;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.receiver.NetStatusReceiver;

public class ThirdWebView extends RelativeLayout implements View.OnClickListener {
    private static final String tag = ThirdWebView.class.getSimpleName();
    WebView mWebView;
    HaiTaoWebChromeClient haiTaoWebChromeClient;

    public HaiTaoWebChromeClient getHaiTaoWebChromeClient() {
        return haiTaoWebChromeClient;
    }

    public WebView getMainWeb() {
        return mWebView;
    }

    /**
     * Public because ThirdWebViewClient toggles its visibility directly.
     */
    public LinearLayout llError;

    private Button btnReload;
    Activity activity;

    /**
     * Forwards the activity to the client, which starts dial and pay intents with it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        thirdWebViewClient.setActivity(activity);
    }

    public ThirdWebView(Context context) {
        super(context);
        init(context);
    }

    public ThirdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThirdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is attached as children of this view. The ids below must exist in it, or
        // findViewById returns null and the next calls fail.
        LayoutInflater.from(context).inflate(R.layout.webview_layout, this, true);
        mWebView = (WebView) findViewById(R.id.sys_webview);
        llError = (LinearLayout) findViewById(R.id.ll_error);
        btnReload = (Button) findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppConfig.getUserAgent());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        if (!NetStatusReceiver.isNetworkConnected()) {
            //没网
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        } else {
            //有网
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        }
        // The context is cast to Activity, so constructing this view with a non-Activity context
        // throws ClassCastException.
        haiTaoWebChromeClient = new HaiTaoWebChromeClient(mWebView, ((Activity) context), 1);
        mWebView.setWebChromeClient(haiTaoWebChromeClient);
        // 取消长按事件
        mWebView.setOnLongClickListener(new OnLongClickListener() {

            // Consuming the long press suppresses the WebView's default long-press handling.
            public boolean onLongClick(View v) {
                return true;
            }

        });
        if (Build.VERSION.SDK_INT > 11) {
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client is created after the settings and given this view so it can reach llError.
        thirdWebViewClient = new ThirdWebViewClient(this);
        mWebView.setWebViewClient(thirdWebViewClient);
    }

    ThirdWebViewClient thirdWebViewClient;

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void destroy() {
        mWebView.destroy();
    }

    /**
     * Delegates to the app's WebView subclass, which holds the refresh layout.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mWebView.getSwipeRefreshLayout();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        mWebView.setSwipeRefreshLayout(mSwipeRefreshLayout);
    }

    @Override
    public void onClick(View view) {
        // Only the reload button is handled. The panel is hidden first, so it reappears only if
        // the reload fails offline again.
        switch (view.getId()) {
            case R.id.btn_reload:
                llError.setVisibility(View.GONE);
                mWebView.reload();
                break;
        }
    }
}
