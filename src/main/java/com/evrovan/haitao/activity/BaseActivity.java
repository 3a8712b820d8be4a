package com.evrovan.haitao.activity;

import android.content.Intent;

import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.fragment.BackHandledFragment;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: keeps the page's web view, the page tag and the fragment that
 * handles back, and routes links to new pages.
 */
public class BaseActivity extends RxAppCompatActivity implements BackHandledFragment.BackHandledInterface {
    /**
     * Request code of RedirectActivty, which returns the page to open next.
     */
    private static final int REQUEST_REDIRECT = 1001;

    /**
     * The screen's web view; a fragment that shows a page sets it for its host.
     */
    public HaiTaoWebView webView;
    /**
     * Web view of the tab shown now (HomeActivity).
     */
    public HaiTaoWebView currentWebView;
    protected String pageTag;
    /**
     * The fragment that last started; it gets the first go at back presses.
     */
    protected BackHandledFragment currentFragment;

    public HaiTaoWebView getWebView() {
        return webView;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    @Override
    public void registerBackHandler(BackHandledFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * Link router: the url opens in a new WebActivity. The web view the link came from and the
     * flag do not change that.
     */
    public void openUrl(String url, HaiTaoWebView fromWebView, boolean newPage) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Loads the url in RedirectActivty, whose page names the page to open next (fromWhere
     * "web_login_red": a WebActivity); that intent comes back in onActivityResult and is started.
     */
    public void openUrl(String url, String fromWhere, boolean newPage) {
        Intent intent = new Intent(this, RedirectActivty.class);
        intent.putExtra("url", url);
        intent.putExtra("fromWhere", fromWhere);
        startActivityForResult(intent, REQUEST_REDIRECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REDIRECT && resultCode == RESULT_OK && data != null) {
            startActivity(data);
        }
    }
}
