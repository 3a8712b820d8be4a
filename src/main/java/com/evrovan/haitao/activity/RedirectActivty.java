/*
 * Opens the URL from the "url" extra in this screen's HaiTaoWebView, tagged with the optional
 * "fromWhere" extra, and closes at once when no URL was given.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;

/**
 * 用户重定向
 */

public class RedirectActivty extends BaseActivity {
    public static final String logTag     = RedirectActivty.class.getSimpleName();
    private String             targetUrl;
    private String             fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTag(logTag);
        setContentView(R.layout.activity_redirect);
        webView = (HaiTaoWebView) findViewById(R.id.redirect_web_view);
        readIntentExtras();
        // A null or empty URL ends the screen without loading anything.
        if (!TextUtils.isEmpty(targetUrl)) {
            // fromWhere may be null here when that extra was not supplied.
            webView.setFlagTag(fromWhere, this,false);
            webView.loadUrl(targetUrl);
        } else {
            finish();
        }
    }

    /**
     * Copies both extras into fields; either field stays null when its extra is missing.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("url")) {
                targetUrl = intent.getStringExtra("url");
            }
            if (intent.hasExtra("fromWhere")) {
                fromWhere = intent.getStringExtra("fromWhere");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
