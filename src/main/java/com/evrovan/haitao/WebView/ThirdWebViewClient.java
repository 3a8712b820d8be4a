/*
 * The navigation rules for ThirdWebView, a shorter variant of the main client. While offline,
 * every navigation is blocked and the error panel shows. tel: and weixin pay URLs go to the
 * system, and WeChat pay pages are left for the WebView to load. Other http(s) links are offered
 * to Alipay's H5 interceptor first and otherwise loaded in place, and any other scheme is consumed
 * without loading. SSL errors cancel the load, and the legacy error callback shows the panel when
 * offline.
 */
package com.evrovan.haitao.WebView;

import android.annotation.TargetApi;
import android.app.Activity;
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
import com.evrovan.haitao.receiver.NetStatusReceiver;

public class ThirdWebViewClient extends WebViewClient {
    public static final String tag = ThirdWebViewClient.class.getSimpleName();
    Activity activity;
    /**
     * Must be set before the first navigation, since intents and PayTask are built from this
     * activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ThirdWebViewClient(ThirdWebView thirdWebView) {
        this.thirdWebView = thirdWebView;
    }

    ThirdWebView thirdWebView;

    @Override
    public boolean shouldOverrideUrlLoading(final android.webkit.WebView view, String url) {
        // tel: links are blocked offline too, because this check comes before any scheme test.
        if (!NetStatusReceiver.isNetworkConnected()) {
            thirdWebView.llError.setVisibility(View.VISIBLE);
            return true;
        }
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } else if (url.startsWith("https://wx.tenpay.com")) {
            // let the WebView load WeChat Pay pages itself
            return false;
        } else if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
            return true;
        }
        // A finishing activity gets no intents or PayTask; the URL is dropped.
        if (activity.isFinishing()) {
            return true;
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            PayTask alipay = new PayTask(activity);
            // Result code "6001" steps back one page if it can. Otherwise a non-empty return URL
            // is loaded, and both run through runOnMainThread.
            boolean isPay = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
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
            // URLs the interceptor did not claim load in this same view.
            view.loadUrl(url);
        }
        // Returns true for everything except WeChat pay pages, so non-http schemes that reach here
        // are consumed without loading.
        return true;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops a page with a certificate error from loading.
        if (handler != null) {
            handler.cancel();
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The reload panel shows only when offline; other failures keep the WebView's own error
        // page.
        if (!NetStatusReceiver.isNetworkConnected()) {
            thirdWebView.llError.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(21)
    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
