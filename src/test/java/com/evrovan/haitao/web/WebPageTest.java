/*
 * Exercises the WebActivity page screen and the actions its script sends through the SogouHaitao
 * interface. It calls jumpTo and saveOid on that interface directly and reads the started intents,
 * toasts and views. The static helpers read the title text, a view's visibility and the share
 * ActionData extra, and LinkRoutingTest reuses title. Pages.TitledWebView supplies the document
 * title that onPageFinished sees, so Pages.finished and any direct write to TitledWebView.title
 * decide what a page reports. Cases cover every action type and malformed input, title bar and
 * back rules, the delayed close after saveOid, and the reload after login.
 */
package com.evrovan.haitao.web;

import static com.evrovan.haitao.web.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.util.LoginNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J4 page actions (SogouHaitao.jumpTo, saveOid) and J6 the web page screen (WebActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.TitledWebView.class)
public class WebPageTest {
    @Before
    public void setUp() {
        // Puts the app in its shop state from AppTestSupport before each test opens its pages.
        AppTestSupport.shop();
    }

    @After
    public void tearDown() {
        // closeAll also resets TitledWebView.title, which the saveOid test sets directly rather
        // than through finished.
        closeAll();
    }

    static String title(Activity a) {
        // Throws if the activity's layout has no tv_title view.
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // True only for VISIBLE, so INVISIBLE and GONE both count as hidden; a missing id throws.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static ActionData shared(Intent intent) {
        // Null when the intent has no share-data extra.
        return (ActionData) intent.getSerializableExtra("intent_key_share_data");
    }

    @Test
    public void pageShowsItsTitleSharesGoesHomeAndBack() {
        WebActivity a = page(URL);
        assertEquals(URL, loaded(a.getWebView()));
        // The page's web view never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a.getWebView()).getSettings().getMixedContentMode());
        assertTrue(shown(a, R.id.rl_title));
        finished(a, URL, "剁手帮精选");
        // The bar shows a fixed name for this shop page, not the document title passed to
        // finished.
        assertEquals("全球优选精选", title(a));
        // The share icon stays hidden until a share action arrives.
        assertFalse(shown(a, R.id.iv_share));
        jumpTo(a.getWebView(), "{\"type\":\"share\",\"url\":\"https://shop.example/s/7\",\"title\":\"好物\"}");
        // The share action made the icon usable; clicking it opens ShareDialogActivity with that
        // action's url.
        a.findViewById(R.id.iv_share).performClick();
        Intent sheet = next(a);
        assertEquals(ShareDialogActivity.class.getName(), target(sheet));
        assertEquals("https://shop.example/s/7", shared(sheet).getUrl());
        // The home icon opens HomeActivity on tab 0, and back then finishes the page.
        a.findViewById(R.id.iv_home).performClick();
        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), target(home));
        assertEquals(0, home.getIntExtra("tagIndex", -1));
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageRedirectOpensTheNextPageWithItsData() {
        WebActivity a = page(URL);
        // A redirect action opens a new WebActivity at its url and passes showshare on in the
        // share ActionData.
        jumpTo(a.getWebView(), "{\"type\":\"redirect\",\"url\":\"" + LINK + "\",\"showshare\":\"1\"}");
        Intent next = next(a);
        assertEquals(WebActivity.class.getName(), target(next));
        assertEquals(LINK, next.getStringExtra("url"));
        assertEquals("1", shared(next).getShowshare());
    }

    @Test
    public void everyActionTypeAndTheMistakesItChecks() {
        WebActivity a = page(URL);
        // A second open page shows that a share action affects only the page whose script sent it.
        WebActivity other = page(LINK);
        HaiTaoWebView v = a.getWebView();
        jumpTo(v, "{\"type\":\"share\",\"url\":\"https://shop.example/s/7\"}");
        assertTrue(shown(a, R.id.iv_share));
        assertFalse(shown(other, R.id.iv_share));
        jumpTo(v, "{\"type\":\"cart\"}");
        assertEquals(CartActivity.class.getName(), target(next(a)));
        // A reload action loads its url in the same web view.
        jumpTo(v, "{\"type\":\"reload\",\"url\":\"https://shop.example/p/9.html\"}");
        assertEquals("https://shop.example/p/9.html", loaded(v));

        // A login action opens FastLoginActivity with a LoginEvent from WebActivity.TAG at the
        // page url, and also stores that url in AppConfig.loginReturnUrl.
        jumpTo(v, "{\"type\":\"login\",\"url\":\"" + URL + "\"}");
        Intent login = next(a);
        assertEquals(FastLoginActivity.class.getName(), target(login));
        LoginEvent event = (LoginEvent) login.getSerializableExtra("event");
        assertEquals(WebActivity.TAG, event.getFromWhere());
        assertEquals(URL, event.getUrl());
        assertEquals(URL, AppConfig.loginReturnUrl);

        // A thirdpart action opens ThirdPartActivity; its ActionData travels under the actionData
        // key, not the share-data key.
        jumpTo(v, "{\"type\":\"thirdpart\",\"url\":\"https://partner.example/a.html\",\"image\":\"https://partner.example/a.png\"}");
        Intent third = next(a);
        assertEquals(ThirdPartActivity.class.getName(), target(third));
        assertEquals("https://partner.example/a.png", ((ActionData) third.getSerializableExtra("actionData")).getImage());

        jumpTo(v, "{\"type\":\"doshare\",\"url\":\"https://shop.example/s/7\",\"title\":\"好物\"}");
        Intent sheet = next(a);
        assertEquals(ShareDialogActivity.class.getName(), target(sheet));
        assertEquals("好物", shared(sheet).getTitle());
        // Without a url, doshare only toasts; with one, it opens the share sheet with the given
        // title.
        jumpTo(v, "{\"type\":\"doshare\",\"title\":\"好物\"}");
        assertEquals("获取分享内容失败", ShadowToast.getTextOfLatestToast());
        // An unknown type, an empty string and broken JSON start nothing and do not finish the
        // page.
        jumpTo(v, "{\"type\":\"nothing\"}");
        jumpTo(v, "");
        jumpTo(v, "{not json");
        assertNull(next(a));
        assertFalse(a.isFinishing());

        // A back action finishes the page and toasts its desc text.
        jumpTo(v, "{\"type\":\"back\",\"desc\":\"订单已取消\"}");
        assertTrue(a.isFinishing());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveOidClosesTheConfirmOrderPageAfterADelay() {
        // Each page reports whatever TitledWebView.title holds when it is asked, so this title is
        // the one the detail page reports here.
        TitledWebView.title = "订单详情";
        WebActivity detail = page(URL);
        // With the detail title, saveOid does not close the page, as the final assertion shows.
        js(detail.getWebView()).saveOid("HT1", "dsb");
        TitledWebView.title = "确认订单";
        // From here every page reports the confirm title, yet a call with an empty first or second
        // argument still closes nothing.
        js(detail.getWebView()).saveOid("", "dsb");
        js(detail.getWebView()).saveOid("HT1", "");
        WebActivity confirm = page("https://shop.example/haitao2/h5/release/submit.html?head=1&q=101-1");
        long start = System.currentTimeMillis();
        // With both arguments on the submit page, the page is still open right after the looper
        // runs.
        js(confirm.getWebView()).saveOid("HT1", "dsb");
        idle();
        assertFalse(confirm.isFinishing());
        // idleUntil waits for the page to finish; at least 1400 ms of wall time must have passed
        // since the call.
        assertTrue(AppTestSupport.idleUntil(confirm::isFinishing));
        assertTrue(System.currentTimeMillis() - start >= 1400);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void titleBarRules() {
        // head=1 in the URL or a true hideTitle extra hides the title bar; head=0 or a false extra
        // shows it.
        assertFalse(shown(page(URL + "&head=1"), R.id.rl_title));
        assertTrue(shown(page(URL + "&head=0"), R.id.rl_title));
        assertFalse(shown(open(WebActivity.class, new Intent().putExtra("url", URL).putExtra("hideTitle", true)), R.id.rl_title));
        assertTrue(shown(open(WebActivity.class, new Intent().putExtra("url", URL).putExtra("hideTitle", false)), R.id.rl_title));
        // A page on this host shows a fixed bar title from the start, and later finished titles do
        // not change it.
        WebActivity kaola = page("https://m.kaola.com/product/1.html");
        assertEquals("网易考拉海购", title(kaola));
        finished(kaola, "https://m.kaola.com/product/2.html", "别的页面");
        assertEquals("网易考拉海购", title(kaola));
        // Without a url extra, the web view loads nothing.
        WebActivity none = open(WebActivity.class, new Intent());
        assertNull(loaded(none.getWebView()));
    }

    @Test
    public void thirdPartyPageSharesItsShareUrlOnceTitled() {
        WebActivity from = page("https://shop.example/list.html");
        // The redirect carries showshare together with a share url and image.
        jumpTo(from.getWebView(), "{\"type\":\"redirect\",\"url\":\"" + URL + "\",\"showshare\":\"1\",\"shareUrl\":\"https://shop.example/s/7\",\"shareImg\":\"https://shop.example/7.png\"}");
        // next(from) is the intent the redirect started, opened here as the real page.
        WebActivity a = open(WebActivity.class, next(from));
        assertFalse(shown(a, R.id.iv_share));
        finished(a, URL, "进口奶粉");
        // The share icon appears only once the load finishes; the sheet then uses the document
        // title with the share url and image.
        assertTrue(shown(a, R.id.iv_share));
        a.findViewById(R.id.iv_share).performClick();
        ActionData data = shared(next(a));
        assertEquals("进口奶粉", data.getTitle());
        assertEquals("https://shop.example/s/7", data.getUrl());
        assertEquals("https://shop.example/7.png", data.getImage());
        // Sharing offered without a share url: a toast, no sheet.
        jumpTo(from.getWebView(), "{\"type\":\"redirect\",\"url\":\"" + URL + "\",\"showshare\":\"1\"}");
        WebActivity b = open(WebActivity.class, next(from));
        finished(b, URL, "进口奶粉");
        b.findViewById(R.id.iv_share).performClick();
        assertNull(next(b));
        assertEquals("获取分享内容失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backRules() {
        // Back on a page opened from schemeActivity opens HomeActivity and finishes the page.
        WebActivity scheme = open(WebActivity.class, new Intent().putExtra("url", URL).putExtra("from", "schemeActivity"));
        scheme.onBackPressed();
        assertEquals(HomeActivity.class.getName(), target(next(scheme)));
        assertTrue(scheme.isFinishing());
        WebActivity kaola = page("https://m.kaola.com/product/1.html");
        // With two history entries on this host, back goes back once in the web view instead of
        // finishing.
        shadowOf(web(kaola.getWebView())).pushEntryToHistory("https://m.kaola.com/product/1.html");
        shadowOf(web(kaola.getWebView())).pushEntryToHistory("https://m.kaola.com/product/2.html");
        kaola.onBackPressed();
        assertFalse(kaola.isFinishing());
        assertEquals(1, shadowOf(web(kaola.getWebView())).getGoBackInvocations());
        // On this host, a page opened from schemeActivity that can go back neither opens home nor
        // finishes.
        WebActivity kaolaLink = open(WebActivity.class, new Intent().putExtra("url", "https://m.kaola.com/product/1.html").putExtra("from", "schemeActivity"));
        shadowOf(web(kaolaLink.getWebView())).setCanGoBack(true);
        kaolaLink.onBackPressed();
        assertNull(next(kaolaLink));
        assertFalse(kaolaLink.isFinishing());
        WebActivity kaolaHome = page("https://m.kaola.com/activity/h5/index.html");
        // This host's index page finishes on back, even though it is on the same host.
        kaolaHome.onBackPressed();
        assertTrue(kaolaHome.isFinishing());
    }

    @Test
    public void pageReloadsAfterLoginThroughTheRedirectPage() {
        // A redirect.html URL with type=login, whose url parameter is the encoded target page.
        String redirect = "https://shop.example/app/redirect.html?type=login&url=https%3A%2F%2Fshop.example%2Fmy.html";
        WebActivity a = page(redirect);
        jumpTo(a.getWebView(), "{\"type\":\"login\",\"url\":\"" + redirect + "\"}");
        FastLoginActivity login = open(FastLoginActivity.class, next(a));
        // navigateAfterLogin is called directly with the event the login screen was opened with.
        LoginNavigator.navigateAfterLogin(login, (LoginEvent) login.getIntent().getSerializableExtra("event"));
        idle();
        // The original page starts RedirectActivty for a result, with the same url and the
        // web_login_red fromWhere.
        Intent forResult = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RedirectActivty.class.getName(), target(forResult));
        assertEquals(redirect, forResult.getStringExtra("url"));
        assertEquals("web_login_red", forResult.getStringExtra("fromWhere"));
        RedirectActivty r = open(RedirectActivty.class, forResult);
        // The redirect screen's redirect action sets its result; passing that result back to the
        // first page opens a WebActivity at the target url.
        jumpTo(r.getWebView(), "{\"type\":\"redirect\",\"url\":\"https://shop.example/my.html\"}");
        shadowOf(a).receiveResult(forResult, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        Intent reopened = next(a);
        assertEquals(WebActivity.class.getName(), target(reopened));
        assertEquals("https://shop.example/my.html", reopened.getStringExtra("url"));

        // Another page reloads itself; a login from a different page leaves it alone.
        WebActivity b = page(URL);
        jumpTo(b.getWebView(), "{\"type\":\"login\",\"url\":\"" + URL + "\"}");
        // about:blank marks the web view so that a later reload of URL can be told apart.
        b.getWebView().loadUrl("about:blank");
        // A login event for LINK leaves page b as it is; the event for URL, the page b logged in
        // from, reloads it.
        LoginNavigator.navigateAfterLogin(login, new LoginEvent(WebActivity.TAG, LINK));
        idle();
        assertEquals("about:blank", loaded(b.getWebView()));
        LoginNavigator.navigateAfterLogin(login, new LoginEvent(WebActivity.TAG, URL));
        idle();
        assertEquals(URL, loaded(b.getWebView()));
    }
}
