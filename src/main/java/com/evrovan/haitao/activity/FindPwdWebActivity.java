/*
 * Shows a password-recovery help page in the webView field, with a close icon that finishes the
 * screen. Launching with a "type" extra loads one page, and launching without it loads the other.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;

public class FindPwdWebActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FindPwdWebActivity.class.getSimpleName();
    private ImageView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_web);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        webView = (HaiTaoWebView) findViewById(R.id.main_web_view);
        webView.setFlagTag(TAG, this, false);
        Intent intent = getIntent();
        // Only the presence of "type" matters, so an empty or null value still selects the first
        // page.
        if (intent != null && intent.hasExtra("type")) {
            webView.loadUrl("http://mp.weixin.qq.com/s/FyLqP8m6e9A1SG0_BUqzxQ");
        } else {
            webView.loadUrl("http://shop.example/h5/release/account_forgot_tips.html");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener, so any click here closes the screen.
        finish();
    }
}
