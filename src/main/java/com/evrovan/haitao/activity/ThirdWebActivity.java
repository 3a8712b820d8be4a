/*
 * Hosts a page from ActionData in a ThirdWebView under a title bar with back and home buttons.
 * Before loading, it derives targetPart from the data's root URL. Back then walks the web history
 * until the current URL contains targetPart, and closes the screen at that point. It also passes
 * file chooser results back to the web view's chrome client, which holds the pending upload
 * callback.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebChromeClient;
import com.evrovan.haitao.WebView.ThirdWebView;
import com.evrovan.haitao.pojo.ActionData;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ThirdWebActivity extends RxAppCompatActivity implements View.OnClickListener {
    public static final String TAG = ThirdWebActivity.class.getSimpleName();
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView homeButton;
    ThirdWebView webView;

    ActionData actionData;
    String currentUrl;
    String targetPart;//包括host和path

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_web);

        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        webView = (ThirdWebView) findViewById(R.id.main_web_view);

        webView.setActivity(this);

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            actionData = (ActionData) intent.getSerializableExtra("data");
            currentUrl = actionData.getUrl();
            titleView.setText(actionData.getTitle());
            if (currentUrl != null) {
                // targetPart is parsed before the load so it is ready for the first back press.
                parseRootUrl();
                webView.loadUrl(currentUrl);
            }
        }
    }

    /**
     * Finds the page at which back should close this screen. The root URL is URL-decoded once. If
     * it carries a targetUrl query parameter, that parameter's value replaces it. The
     * scheme-specific part of the result becomes targetPart. If the root URL is empty, targetPart
     * stays null and back relies only on the web history.
     */
    private void parseRootUrl() {
        String rootUrl = actionData.getRootUrl();
        if (!TextUtils.isEmpty(rootUrl)) {
            try {
                // If decoding throws, rootUrl keeps its encoded form and parsing continues with
                // it.
                rootUrl = URLDecoder.decode(rootUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.parse(rootUrl);
            String url = uri.getQueryParameter("targetUrl");
            if (!TextUtils.isEmpty(url)) {
                try {
                    // getQueryParameter already returns a decoded value, so this decode removes
                    // one more level of encoding from a doubly encoded targetUrl.
                    rootUrl = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    rootUrl = url;
                }
            }
            uri = Uri.parse(rootUrl);
            targetPart = uri.getSchemeSpecificPart();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_home:
                Intent intent = new Intent(this, HomeActivity.class);
                // Index 0 is passed as the tab to show on the home screen.
                intent.putExtra("tagIndex", 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload callback is read before the request code is checked. Only
        // FILECHOOSER_RESULTCODE results are passed to it.
        if (webView != null) {
            HaiTaoWebChromeClient client = webView.getHaiTaoWebChromeClient();
            ValueCallback uploadMessage = client.getUploadMessage();
            if (requestCode == HaiTaoWebChromeClient.FILECHOOSER_RESULTCODE) {
                if (resultCode == RESULT_OK) {
                    Uri result = null;
                    // When the chooser returns no Uri, the camera photo path held by the client is
                    // delivered instead.
                    if (data != null && data.getData() != null) {
                        result = data.getData();
                    } else {
                        result = client.getCameraPhotoPath();
                    }
                    // LOLLIPOP and later expect an array of Uris in the callback, while older
                    // versions take a single Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uploadMessage.onReceiveValue(new Uri[]{result});
                    } else {
                        uploadMessage.onReceiveValue(result);
                    }
                } else {
                    // A cancelled chooser still answers the callback with null.
                    uploadMessage.onReceiveValue(null);
                }
                // Clearing the stored callback lets the client start a new chooser later.
                client.setUploadMessage(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        String url = webView.getMainWeb().getUrl();
        // Reaching a page that contains targetPart closes the screen even when the web view still
        // has history behind it.
        if (targetPart != null && url.contains(targetPart)) {
            finish();
            return;
        }
        if (webView.getMainWeb().canGoBack()) {
            webView.getMainWeb().goBack();
        } else {
            finish();
        }
    }
}
