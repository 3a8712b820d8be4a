/*
 * Compound view that inflates a layout holding the custom WebView and an error panel with a reload
 * button. init configures the settings, installs the chrome client and HaiTaoWebViewClient, and
 * registers two JavaScript bridge objects whose calls come back through OnJsAction as doAction and
 * saveOid. Both of those rely on fromWhere and baseActivity, which only setFlagTag assigns, so the
 * host must call it before the page can act. loadUrl and reload first make sure a logged-in user
 * has the partner-domain session cookie. createCookie writes the user's profile cookies for the
 * mall domain, and destroy detaches the activity and destroys the WebView.
 */
package com.evrovan.haitao.WebView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.CartActivity;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.activity.PushActivity;
import com.evrovan.haitao.activity.RedirectActivty;
import com.evrovan.haitao.activity.ThirdPartActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.util.ShareUtils;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.receiver.NetStatusReceiver;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HaiTaoWebView extends RelativeLayout implements View.OnClickListener, OnJsAction {
    private static final String tag = HaiTaoWebView.class.getSimpleName();
    WebView mWebView;
    HaiTaoWebViewClient webViewClient;
    HaiTaoWebChromeClient haiTaoWebChromeClient;
    /**
     * 当前的flag 标识
     */
    String fromWhere = null;
    BaseActivity baseActivity;
    public LinearLayout llError;
    private Button btnReload;
    /**
     * Becomes true only through loadUrl; reload and the error button leave it unchanged.
     */
    private boolean hadLoadedURL = false;

    public HaiTaoWebChromeClient getHaiTaoWebChromeClient() {
        return haiTaoWebChromeClient;
    }

    /**
     * 设置来源标识及所属页面
     *
     * @param fromWhere
     */
    public void setFlagTag(String fromWhere, BaseActivity baseActivity, boolean isFine3qWeb) {
        this.fromWhere = fromWhere;
        this.baseActivity = baseActivity;
        webViewClient.setActivity(baseActivity, isFine3qWeb);
    }

    public WebView getMainWeb() {
        return mWebView;
    }

    public HaiTaoWebView(Context context) {
        super(context);
        init(context);
    }

    public HaiTaoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public HaiTaoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint({"SetJavaScriptEnabled", "addJavaScriptInterface", "AddJavascriptInterface"})
    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.webview_layout, this, true);
        mWebView = (WebView) findViewById(R.id.sys_webview);
        llError = (LinearLayout) findViewById(R.id.ll_error);
        btnReload = (Button) findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(this);
        WebSettings webSettings = mWebView.getSettings();
        // Keeps the platform's default user agent and appends the app's suffix to it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + AppConfig.getUserAgent());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        // Cache mode is decided once, here. When offline, cached copies are served even if stale;
        // a later change in connectivity does not switch the mode back.
        if (!NetStatusReceiver.isNetworkConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // Casts the context to Activity, so inflating this view with a non-Activity context throws
        // ClassCastException. Type 0 selects the camera-plus-picker chooser.
        haiTaoWebChromeClient = new HaiTaoWebChromeClient(mWebView, (Activity) context, 0);
        mWebView.setWebChromeClient(haiTaoWebChromeClient);
        // Consuming every long press suppresses text selection and the paste popup.
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //禁用长按选择文字，和弹出框粘贴
                return true;
            }
        });

        // 移除系统辅助功能相关的 JS 接口
        if (android.os.Build.VERSION.SDK_INT > 11) {
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

        // 移除系统自带的 searchBoxJavaBridge_ 接口
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ pages loaded over https may not pull in http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webViewClient = new HaiTaoWebViewClient(this);
        mWebView.setWebViewClient(webViewClient);
        // The same listener class is exposed to page scripts under two names, each with its own
        // instance bound to this view.
        mWebView.addJavascriptInterface(new WebJsListener(context, this), "SogouHaitao");
        mWebView.addJavascriptInterface(new WebJsListener(context, this), "SogouHaitaoClass");
    }

    @Override
    public void doAction(String obj) {

        // A null or empty string gives a null ActionData; malformed JSON throws
        // JsonSyntaxException out of this method.
        ActionData actionData = new Gson().fromJson(obj, ActionData.class);

        if (actionData != null) {
            String type = actionData.getType();
            if ("redirect".equals(type)) {
                // For the two login-redirect flags, the target URL is handed back to the calling
                // activity through setResult instead of opening a new page. setResult alone does
                // not close the activity.
                if ("web_login_red".equals(fromWhere)) {
                    Intent intent = new Intent(baseActivity, WebActivity.class);
                    intent.putExtra("intent_key_share_data", actionData);
                    intent.putExtra("url", actionData.getUrl());
                    baseActivity.setResult(Activity.RESULT_OK, intent);
                } else if ("push_login_red".equals(fromWhere)) {
                    Intent intent = new Intent(baseActivity, PushActivity.class);
                    intent.putExtra("url", actionData.getUrl());
                    baseActivity.setResult(Activity.RESULT_OK, intent);
                } else {
                    Intent intent = new Intent(baseActivity, WebActivity.class);
                    intent.putExtra("intent_key_share_data", actionData);
                    intent.putExtra("url", actionData.getUrl());
                    baseActivity.startActivity(intent);
                }
            } else if ("cart".equals(type)) {
                Intent intent = new Intent(baseActivity, CartActivity.class);
                baseActivity.startActivity(intent);
            } else if ("reload".equals(type)) {
                // Reloading through loadUrl, rather than the WebView directly, repeats the partner
                // cookie check and sets hadLoadedURL.
                loadUrl(actionData.getUrl());
            } else if ("login".equals(type)) {
                LoginEvent loginEvent = new LoginEvent(fromWhere, actionData.getUrl());
                // Stored globally as well as in the event, so the login flow can return to this
                // URL.
                AppConfig.loginReturnUrl = actionData.getUrl();
                Intent intent = new Intent(baseActivity, FastLoginActivity.class);
                intent.putExtra("event", loginEvent);
                baseActivity.startActivity(intent);
                baseActivity.overridePendingTransition(R.anim.activity_open, 0);
            } else if ("thirdpart".equals(type)) {
                Intent intent = new Intent(baseActivity, ThirdPartActivity.class);
                intent.putExtra("actionData", actionData);
                baseActivity.startActivity(intent);
            } else if ("share".equals(type)) {
                //通知activity 点击分享
                actionData.setPageUrl(mWebView.getUrl());
                BusHolder.getBus().post("tag_receive_action_data", actionData);
            } else if ("doshare".equals(type)) {
                ShareUtils.openShareDialog(mWebView.getContext(), actionData, "h5page");
            } else if ("back".equals(type)) {
                if (baseActivity instanceof WebActivity) {
                    ((WebActivity) baseActivity).onBackPressed();
                } else {
                    baseActivity.finish();
                }
                if (!TextUtils.isEmpty(actionData.getDesc())) {
                    Toast.makeText(baseActivity, actionData.getDesc(), Toast.LENGTH_SHORT).show();

                }
                // Returns early, so a RedirectActivty is not finished a second time below.
                return;
            }
        }
        // Reached after every other type, an unknown type or a null ActionData, so a
        // RedirectActivty always closes after handing off the action.
        if (baseActivity instanceof RedirectActivty) {
            baseActivity.finish();
        }

    }

    /**
     * 在确认订单页延迟关闭当前页面
     *
     * @param oid
     * @param json
     */
    @Override
    public void saveOid(String oid, String json) {

        // Fires only when the page title equals that exact literal. The activity is finished 1500
        // ms later on the main thread, and the null check covers a view destroyed in the meantime.
        if ("确认订单".equals(getMainWeb().getTitle())) {
            Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (baseActivity != null) {
                        baseActivity.finish();
                    }
                }
            });

        }
    }


    public void createCookie() {
        try {
            //create cookies
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            // Before API 11 the leading dot is stripped, so a value like ".a.example" is used as
            // "a.example".
            String domain = ".mall.example";
            if (Build.VERSION.SDK_INT < 11) {
                domain = domain.substring(1);
            }
            UserInfo userInfo = UserSession.getInstance().getUser();
            // Cookies are written and synced only when a user is logged in; with no user, nothing
            // is set.
            if (userInfo != null) {
                cookieManager.setCookie(domain, "haitao_userid=" + userInfo.getUserid());
                cookieManager.setCookie(domain, "haitao_tel=" + userInfo.getTel());
                cookieManager.setCookie(domain, "haitao_nickname=" + userInfo.getUniqname());
                cookieManager.setCookie(domain, "haitao_headpic=" + userInfo.getLarge_avatar());
                cookieManager.setCookie(domain, "haitao_sgid=" + userInfo.getSgid());
                cookieManager.setCookie(domain, "haitao_unionid=" + userInfo.getUnionid());
                cookieManager.setCookie(domain, "system=android");
                cookieManager.setCookie(domain, "version=1.2.8");
                cookieSyncManager.sync();
            }
        } catch (Exception e) {
            //ignore others
        }

    }
    public void createFine3qCookies(){
        try {
            //create cookies
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            String domain = ".m.partner.example";
            if (Build.VERSION.SDK_INT < 11) {
                domain = domain.substring(1);
            }
            // AppConfig.sessionId is passed as the whole cookie string, so it must already be in
            // name=value form.
            cookieManager.setCookie(domain, AppConfig.sessionId);
            cookieSyncManager.sync();
        } catch (Exception e) {
            //ignore others
        }
    }

    public void loadUrl(String url) {
        hadLoadedURL = true;
        checkFine3qCookie(url);
        mWebView.loadUrl(url);

    }

    public void checkFine3qCookie(String url) {
        // Applies only to logged-in users opening the partner host over http or https. The session
        // cookie is rewritten only when the existing cookie string is null or lacks
        // "dsb_user_info".
        if (UserSession.getInstance().isLoggedIn() && (url.startsWith("http://m.partner.example") || url.startsWith("https://m.partner.example"))) {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie == null || !cookie.contains("dsb_user_info")) {
                createFine3qCookies();
            }
        }
    }

    public void reload() {
        String url = mWebView.getUrl();
        // Skips the check when the WebView has no URL yet, since checkFine3qCookie calls
        // startsWith on its argument.
        if (!TextUtils.isEmpty(url)) {
            checkFine3qCookie(url);
        }
        mWebView.reload();
    }

    public void destroy() {
        // Cleared first, so a delayed finish scheduled by saveOid sees null and does nothing. The
        // view must not be used after this call.
        baseActivity = null;
        mWebView.destroy();
    }

    public boolean hadLoadedURL() {
        return hadLoadedURL;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mWebView.getSwipeRefreshLayout();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mWebView.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // The error panel is hidden before reloading. This path calls the WebView
                // directly, so it skips the partner cookie check done by reload().
                llError.setVisibility(GONE);
                mWebView.reload();
                break;
        }
    }
}
