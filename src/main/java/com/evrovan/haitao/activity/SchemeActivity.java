/*
 * Handles VIEW intents that carry a "url" query parameter and routes shop addresses. One fixed
 * address opens HomeActivity on tab index 0, and any other shop URL opens WebActivity marked as
 * coming from here. onCreate routes once and then finishes, while onNewIntent routes again for
 * intents delivered to an existing instance.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.haitao.R;
import com.evrovan.haitao.config.AppConfig;

/**
 * URL Schema回调 页面
 */

public class SchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTag(pageTag);
        setContentView(R.layout.activity_scheme);
        handleSchemeUrl();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that handleSchemeUrl reads the new intent instead of the
        // one that created the activity.
        setIntent(intent);
        handleSchemeUrl();
    }

    private void handleSchemeUrl() {
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String url = uri.getQueryParameter("url");
                // URLs that AppConfig.isShopUrl rejects are ignored, and nothing is started for
                // them.
                if (AppConfig.isShopUrl(url)) {
                    if ("https://shop.example/store/h5/release/index.html?key=20170614143055360".equals(url)) {
                        Intent homeIntent = new Intent(this, HomeActivity.class);
                        homeIntent.putExtra("tagIndex", 0);
                        startActivity(homeIntent);
                    } else {
                        Intent webIntent = new Intent(this, WebActivity.class);
                        webIntent.putExtra("url", url);
                        webIntent.putExtra("from", "schemeActivity");
                        startActivity(webIntent);
                    }
                }
            }
        }
    }
}
