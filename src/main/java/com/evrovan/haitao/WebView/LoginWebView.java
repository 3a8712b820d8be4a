/*
 * A self-contained WebView for login pages that configures its settings in every constructor and
 * keeps every navigation inside itself. After a page on the m.mall host finishes loading and a
 * user session exists, it stores that host's cookies into AppConfig.sessionId. createCookie
 * separately writes the current user's fields as cookies on the shop domain. Page JavaScript can
 * call jumpTo, which acts only after setActivity has supplied an activity and only while the
 * current page is a shop URL.
 */
package com.evrovan.haitao.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.receiver.NetStatusReceiver;

public class LoginWebView extends android.webkit.WebView {
    private static final String tag = LoginWebView.class.getSimpleName();
    String fromWhere = null;
    BaseActivity baseActivity;

    public LoginWebView(Context context) {
        super(context);
        init(context);
    }

    public LoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * baseActivity must be set here, or jumpTo ignores every call.
     */
    public void setActivity(BaseActivity baseActivity, String fromWhere) {
        this.baseActivity = baseActivity;
        this.fromWhere = fromWhere;
    }

    /**
     * Shared by all three constructors, so each way of creating the view gets identical settings.
     */
    @SuppressLint("JavascriptInterface")
    private void init(Context context) {
        WebSettings webSettings = getSettings();
        // The app's user-agent suffix is appended, so the server can tell requests from this view
        // apart.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppConfig.getUserAgent());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        // The cache mode is chosen once, at construction, from connectivity at that moment; it is
        // not updated if the network changes later.
        if (!NetStatusReceiver.isNetworkConnected()) {
            //没网
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        } else {
            //有网
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        }
        setWebChromeClient(new WebChromeClient());
        // Removing these platform-injected interfaces on the given API ranges keeps them away from
        // page scripts.
        if (Build.VERSION.SDK_INT > 11) {
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setWebViewClient(new MyWebViewClient());
        // Exposes this view's @JavascriptInterface methods, here only jumpTo, to page scripts
        // under that name.
        addJavascriptInterface(this, "SogouHaitao");
    }

    /**
     * Writes cookies only when a user is logged in. Any exception is swallowed, which can leave
     * only some of the cookies written.
     */
    public void createCookie() {
        try {
            CookieSyncManager manager = CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(this, true);
            }
            // The leading-dot domain covers subdomains; below API 11 the bare host is used
            // instead.
            String domain = ".shop.example";
            if (Build.VERSION.SDK_INT < 11) {
                domain = "shop.example";
            }
            UserInfo loginResultData = UserSession.getInstance().getUser();
            if (loginResultData != null) {
                cookieManager.setCookie(domain, "haitao_userid=" + loginResultData.getUserid());
                cookieManager.setCookie(domain, "haitao_tel=" + loginResultData.getTel());
                cookieManager.setCookie(domain, "haitao_nickname=" + loginResultData.getUniqname());
                cookieManager.setCookie(domain, "haitao_headpic=" + loginResultData.getLarge_avatar());
                cookieManager.setCookie(domain, "haitao_sgid=" + loginResultData.getSgid());
                cookieManager.setCookie(domain, "haitao_unionid=" + loginResultData.getUnionid());
                cookieManager.setCookie(domain, "system=android");
                cookieManager.setCookie(domain, "version=1.2.8");
                manager.sync();
            }
        } catch (Exception e) {
        }

    }

    public class MyWebViewClient extends WebViewClient {

        /**
         * Every URL, of any scheme, is loaded in this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            UserInfo loginResultData = UserSession.getInstance().getUser();
            if (loginResultData == null) {
                return;
            }
            // For m.mall pages, the cookie string becomes AppConfig.sessionId when sessionId is
            // empty. Later pages replace it only while it still lacks "dsb_user_info", so once a
            // value containing that marker is stored it is kept.
            if (url.startsWith("http://m.mall.example") || url.startsWith("https://m.mall.example")) {
                String cookies = CookieManager.getInstance().getCookie(url);
                if (TextUtils.isEmpty(AppConfig.sessionId)) {
                    AppConfig.sessionId = cookies;
                } else {
                    if (!AppConfig.sessionId.contains("dsb_user_info")) {
                        AppConfig.sessionId = cookies;
                    }
                }
            }
        }

    }

    @JavascriptInterface
    public void jumpTo(final String action) {
        // JavascriptInterface calls arrive off the UI thread, so the work is posted to it, where
        // getUrl and loadUrl are allowed.
        if (!TextUtils.isEmpty(action) && baseActivity != null) {
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the shop's own pages may steer this view.
                        if (AppConfig.isShopUrl(getUrl())) {
                            doAction(action);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Accepts only http and https, in any letter case. Empty input and other schemes such as
     * "javascript:" or "tel:" return false.
     */
    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void doAction(String action) {
        Gson gson = new Gson();
        ActionData actionData = gson.fromJson(action, ActionData.class);
        if (actionData != null) {
            String type = actionData.getType();
            if ("redirect".equals(type)) {
                String url = actionData.getUrl();
                if (isWebUrl(url)) {
                    loadUrl(url);
                }
            }
        }
    }
}
