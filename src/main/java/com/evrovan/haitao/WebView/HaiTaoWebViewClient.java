/*
 * Decides where each in-page navigation of a HaiTaoWebView goes. Some URL prefixes open native
 * screens: the customer-service chat page opens ThirdWebActivity and the home pages open
 * HomeActivity. Others load in place, and dial and WeChat pay schemes go to the system. Remaining
 * http(s) links are first offered to Alipay's H5 pay interceptor, then either load in this view or
 * are passed to the activity's openUrl. setActivity must run before any navigation, because most
 * branches use activity without a null check. When a page finishes, a title event is posted on the
 * bus for WebActivity hosts, and offline load failures reveal the owning view's llError panel.
 */
package com.evrovan.haitao.WebView;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.ThirdWebActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.pojo.TitleEvent;
import com.evrovan.haitao.receiver.NetStatusReceiver;

public class HaiTaoWebViewClient extends WebViewClient {
    public static final String tag = HaiTaoWebViewClient.class.getSimpleName();
    /**
     * When true, ordinary http(s) links that no earlier branch matched are handed to
     * activity.openUrl unless their need_redirect query is "0".
     */
    boolean isNeedRedirect;
    BaseActivity activity;
    /**
     * Must be called before the first navigation, because shouldOverrideUrlLoading dereferences
     * activity in nearly every branch.
     */
    public void setActivity(BaseActivity activity, boolean isNeedRedirect) {
        this.activity = activity;
        this.isNeedRedirect = isNeedRedirect;
    }

    /**
     * The owning view supplies llError and checkFine3qCookie, which the navigation and error
     * callbacks use.
     */
    public HaiTaoWebViewClient(HaiTaoWebView haiTaoWebView) {
        this.haiTaoWebView = haiTaoWebView;
    }

    HaiTaoWebView haiTaoWebView;

    @Override
    public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, String url) {
        // The chat page opens in ThirdWebActivity, with the URL as both page and root URL, and
        // this view stays on its current page.
        if (url.startsWith("https://m.mall.example/webim/im.html")) {
            Intent intent = new Intent(activity, ThirdWebActivity.class);
            ActionData actionData = new ActionData();
            actionData.setUrl(url);
            actionData.setTitle("在线客服");
            actionData.setRootUrl(url);
            intent.putExtra("data", actionData);
            activity.startActivity(intent);
        } else if (url.startsWith("https://api.mall.example")
                || url.startsWith("http://dev.mall.example")
                || url.startsWith("https://dev.mall.example")
                || url.startsWith("http://mobile.payment.example/index")) {
            // These hosts are loaded explicitly in the same view, and the method still ends by
            // returning true, so loadUrl drives the navigation rather than the WebView's default
            // handling.
            view.loadUrl(url);
        } else if (url.startsWith("http://shop.example/htps/order/callback/success")
                || url.startsWith("http://shop.example/haitao2/h5/release/payed.html")) {
            view.loadUrl(url);
        } else if (url.equals("https://shop.example/haitao2/h5/release/index.html?key=20170614143055360")
                || url.startsWith("http://m.mall.example/home/index.html")
                || url.startsWith("https://m.mall.example/home/index.html")) {
            // Home URLs switch to HomeActivity on tab index 0 instead of loading the page here.
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("tagIndex", 0);
            activity.startActivity(intent);
        } else {
            // tel: links are exempt from the offline check because dialing needs no network. Any
            // other URL while offline shows the error panel and is swallowed.
            if (!NetStatusReceiver.isNetworkConnected() && !url.startsWith("tel:")) {
                haiTaoWebView.llError.setVisibility(View.VISIBLE);
                return true;
            }
            // The cookie check runs before scheme dispatch, so it also sees tel: and weixin: URLs.
            haiTaoWebView.checkFine3qCookie(url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else if (url.startsWith("https://wx.tenpay.com")) {
                // let the WebView load WeChat Pay pages itself
                return false;
            } else if (url.startsWith("weixin://wap/pay?")) {
                // The WeChat pay URL is sent as an ACTION_VIEW intent to whichever app handles
                // that scheme, and the WebView does not load it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                activity.startActivity(intent);
                return true;
            }
            // A shop-domain URL such as "...?type=pay_back&channel=weixin" is loaded directly,
            // skipping the Alipay interceptor and the redirect rules below.
            if (url.contains("mall.example")) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    String channel = uri.getQueryParameter("channel");
                    if ("pay_back".equals(type) && "weixin".equals(channel)) {
                        view.loadUrl(url);
                        return true;
                    }
                }
            }
            // Nothing is started against a finishing activity; the navigation is consumed and
            // dropped.
            if (activity.isFinishing()) {
                return true;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                // payInterceptorWithUrl returns true when the SDK takes the URL over as a payment.
                // Its callback goes through runOnMainThread before touching the WebView.
                PayTask alipay = new PayTask(activity);
                boolean isPay = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // Result code "6001" steps the WebView back one page if it can. Any other
                        // code loads the SDK's return URL, but only when that URL is non-empty.
                        if ("6001".equals(result.getResultCode())) {
                            HaiTaoApp.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (view.canGoBack()) {
                                        view.goBack();
                                    }
                                }
                            });
                        } else {
                            final String returnUrl = result.getReturnUrl();
                            if (!TextUtils.isEmpty(returnUrl)) {
                                HaiTaoApp.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(returnUrl);
                                    }
                                });
                            }
                        }
                    }
                });
                if (isPay) {
                    return true;
                }
                // Alipay gateway pages and the order success callback always load in place,
                // whatever isNeedRedirect says.
                if (url.startsWith("https://mapi.alipay.com")
                        || url.startsWith("https://mclient.alipay.com")) {
                    view.loadUrl(url);
                } else if (url.startsWith("http://shop.example/htps/order/callback/success")) {
                    view.loadUrl(url);
                } else if (isNeedRedirect) {
                    Uri uri = Uri.parse(url);
                    if (uri != null && uri.getQueryParameter("need_redirect") != null) {
                        if ("0".equals(uri.getQueryParameter("need_redirect"))) {
                            view.loadUrl(url);
                            BusHolder.getBus().post("tag_refresh", url);
                        } else {
                            activity.openUrl(url, activity.getWebView(), true);
                        }
                    } else {
                        activity.openUrl(url, activity.getWebView(), true);
                    }
                } else {
                    view.loadUrl(url);
                }
            }
        }
        // Reached for every branch except WeChat pay pages, so the WebView never navigates on its
        // own here. Non-http schemes other than tel: and weixin: end here without being loaded.
        return true;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        // Only WebActivity hosts receive title events. The payment index page is reported under a
        // URL in which String.replace swaps every "index" for "sgpay".
        if (activity instanceof WebActivity) {
            String titleUrl = url;
            if (url.startsWith("http://mobile.payment.example/index")) {
                titleUrl = url.replace("index", "sgpay");
            }
            String title = view.getTitle();
            TitleEvent titleEvent = new TitleEvent(titleUrl, title);
            BusHolder.getBus().post("tag_title", titleEvent);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling means a page with a certificate error does not load. The null check guards
        // against a missing handler.
        if (handler != null) {
            handler.cancel();
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The legacy error callback shows the reload panel only when offline; other failures leave
        // the WebView's own error page in place.
        if (!NetStatusReceiver.isNetworkConnected()) {
            haiTaoWebView.llError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The API 21+ variant only applies the default behaviour, so it never shows the error panel.
     */
    @TargetApi(21)
    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request,
                                WebResourceError error) {
        super.onReceivedError(view, request, error);

    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
