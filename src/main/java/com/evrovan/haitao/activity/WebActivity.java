/*
 * Shows one page in a HaiTaoWebView, taking its address from the launching intent and hiding the
 * title bar when the intent or the page's query string asks for it. While the activity lives, it
 * is registered on the bus between onCreate and onDestroy. During that time it takes title,
 * action-data and login events, applying only those whose URL equals the url loaded here. Action
 * data decides whether the share button appears, and pressing it fills share fields and opens the
 * share dialog. Back walks the web history for one host and opens HomeActivity first when launched
 * from a scheme link.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.common.ActivityStack;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.TitleEvent;
import com.evrovan.haitao.util.ShareUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = WebActivity.class.getSimpleName();
    /**
     * Address loaded in onCreate; every bus handler compares its event URL against this, so events
     * meant for other WebActivity instances are ignored.
     */
    public String url;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView homeButton;


    private TextView titleView;
    private RelativeLayout titleBar;
    /**
     * Last title accepted from a tag_title event; prepareShareData reuses it as the share title,
     * so it is null until such an event arrives.
     */
    String title;
    /**
     * Set from the intent or a later action-data event; null until one of them supplies it.
     */
    private ActionData shareData;
    /**
     * True when the extras carry "from" = "schemeActivity"; makes onBackPressed open HomeActivity
     * before finishing.
     */
    boolean fromScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration and the ActivityStack push are undone in onDestroy, in reverse order.
        BusHolder.getBus().register(this);
        ActivityStack.getInstance().push(this);
        setPageTag(TAG);
        setContentView(R.layout.activity_web);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        webView = (HaiTaoWebView) findViewById(R.id.main_web_view);
        webView.setFlagTag(TAG, this, true);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        Intent intent = getIntent();
        intent.putExtra("fromWhere", TAG);
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                url = data.getString("url");
                if ("schemeActivity".equals(data.getString("from"))) {
                    fromScheme = true;
                }
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    // A query such as "?head=1" hides the title bar; any other head value, or
                    // none, keeps it.
                    if (uri != null && uri.getQueryParameter("head") != null) {
                        if ("1".equals(uri.getQueryParameter("head"))) {
                            titleBar.setVisibility(View.GONE);
                        }

                    }
                    // Hosts containing ".kaola.com" get a fixed title right away, before any title
                    // event.
                    if (url != null && url.contains(".kaola.com")) {
                        titleView.setText("网易考拉海购");
                    }
                    // Only a non-empty url is loaded; with none, the web view stays empty and no
                    // event can ever match.
                    webView.loadUrl(url);
                }
            }
        }
        if (intent != null && intent.hasExtra("intent_key_share_data")) {
            shareData = (ActionData) intent.getSerializableExtra("intent_key_share_data");
        }
        // hideTitle=true hides the bar independently of the head parameter; either one alone is
        // enough.
        if (intent != null && intent.hasExtra("hideTitle")) {
            boolean hidden = intent.getBooleanExtra("hideTitle", false);
            if (hidden) {
                titleBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            intent.getStringExtra("url");

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another activity lets the page run its own appCallBack hook, for example
        // to refresh after an action elsewhere.
        callAppCallBack();

    }

    /**
     * 调用页面的 appCallBack()
     */
    public void callAppCallBack() {

        // KitKat and later use evaluateJavascript with no result callback; older versions fall
        // back to a javascript: URL, which also discards any result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.getMainWeb().evaluateJavascript("appCallBack()", null);
        } else {
            webView.getMainWeb().loadUrl("javascript:appCallBack()");
        }
    }

    @Subscribe(tags = {
            @Tag("tag_title")}, thread = EventThread.MAIN_THREAD)
    public void setTitle(TitleEvent titleEvent) {
        String newUrl = titleEvent.getUrl();
        // Titles for other URLs are dropped, since every registered WebActivity receives the same
        // event.
        if (url != null && url.equals(newUrl)) {
            title = titleEvent.getTitle();
            // Every occurrence of one fixed escaped substring is replaced with a fixed display
            // name; replaceAll treats it as a regex, but it contains no special characters.
            title = title.replaceAll("\u5241\u624b\u5e2e", "全球优选");
            titleView.setText(title);
            // Rechecks the share button once a title exists, since showshare sharing takes its
            // title from here.
            if (shareData != null) {
                updateShareVisibility(shareData);
            }
        }
    }

    @Subscribe(tags = {
            @Tag("tag_receive_action_data")}, thread = EventThread.MAIN_THREAD)
    public void onReceiveActionData(ActionData d) {
        // Action data applies only when its pageUrl equals this page's url exactly.
        if (d != null && url != null && url.equals(d.getPageUrl())) {
            shareData = d;
            updateShareVisibility(shareData);
        }
    }
/*
* "type": "share",  分享
* "showshare":  显示  隐藏东西
* */
    private void updateShareVisibility(ActionData d) {
        // 如果是分享
        if (TextUtils.equals(d.getType(), "share") || TextUtils.equals(d.getShowshare(), "1")) {
            //显示分享
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // For these hosts the web history is walked first: a current URL under the given activity
        // prefix finishes at once, otherwise goBack runs while history remains.
        if (url != null && url.contains(".kaola.com")) {
            //如果是考拉并且看见的是考拉的主页，直接关闭
            if (webView.getMainWeb().getUrl().startsWith("https://m.kaola.com/activity/h5")) {
                finish();
            }
            // isFinishing stops a goBack after the finish() just above.
            if (!isFinishing() && webView.getMainWeb().canGoBack()) {
                webView.getMainWeb().goBack();
                return;
            }

        }
        // A page opened from a scheme link has no app screen beneath it, so HomeActivity is
        // started before this one closes.
        if (fromScheme) {//如果前面的页面是SchemeActivity，则进入首页
            startActivity(new Intent(WebActivity.this, HomeActivity.class));
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        BusHolder.getBus().unregister(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen below; this one leaves with activity_close.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The title-bar back button runs the same history and scheme logic as the hardware
                // back key.
                onBackPressed();
                break;
            case R.id.iv_home:
                Intent intent = new Intent(WebActivity.this, HomeActivity.class);
                intent.putExtra("tagIndex", 0);//回到首页
                startActivity(intent);
                break;
            case R.id.iv_share:
                // prepareShareData changes shareData in place before the dialog reads it;
                // getPageType reads shareData without a null check, unlike prepareShareData.
                prepareShareData(shareData);
                ShareUtils.openShareDialog(WebActivity.this, shareData, getPageType(shareData));
                break;
            default:
                break;
        }
    }

    /**
     * A type of "share" takes precedence over showshare: type "share" with showshare "1" gives
     * "localpage", and neither gives "unknown".
     */
    private String getPageType(ActionData d) {
        if (TextUtils.equals("share", d.getType())) {
            return "localpage";
        }
        if (TextUtils.equals("1", d.getShowshare())) {
            return "thirdpartypage";
        }
        return "unknown";
    }

    private void prepareShareData(ActionData d) {
        if (d == null) {
            return;
        }
        // Data already of type "share" is passed to the dialog unchanged.
        if (TextUtils.equals("share", d.getType())) {
            return;
        }
        // For showshare "1", the share-specific image and URL are copied into the general fields
        // the dialog uses, and the title comes from the last title event.
        if (TextUtils.equals("1", d.getShowshare())) {
            d.setTitle(title);
            d.setImage(d.getShareImg());
            d.setUrl(d.getShareUrl());
        }
    }

    //登陆后刷新页面
    @Subscribe(tags = {
            @Tag("tag_login")}, thread = EventThread.MAIN_THREAD)
    public void LoginStatus(LoginEvent loginEvent) {
        String fromWhere = loginEvent.getFromWhere();
        String eventUrl = loginEvent.getUrl();
        // Reacts only to logins started from a WebActivity for this same url.
        if (TAG.equals(fromWhere) && url != null && url.equals(eventUrl)) {
            // Return URLs with this redirect prefix get cookies created and go through openUrl;
            // any other return URL is loaded straight into the web view.
            if (AppConfig.loginReturnUrl.startsWith("https://shop.example/app/redirect.html")) {
                webView.createCookie();
                openUrl(AppConfig.loginReturnUrl, "web_login_red", false);
            } else {
                webView.loadUrl(AppConfig.loginReturnUrl);
            }
        }

    }

}
