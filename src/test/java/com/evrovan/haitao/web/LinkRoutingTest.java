/*
 * Drives the page's web view client under Robolectric by asking it, through Pages.go, whether it
 * overrides each URL. It then reads what the activity started next and what the web view last
 * loaded. Each test opens its screens through the Pages helpers after AppTestSupport.shop() and
 * destroys them afterwards. The cases cover which URLs open a new WebActivity, the home screen,
 * the service page or an outside intent, and which load in place. They also cover the offline
 * error panel and its reload, and which finished page titles reach the title bar.
 */
package com.evrovan.haitao.web;

import static com.evrovan.haitao.web.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.pojo.ActionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J5: where a link on a page goes (HaiTaoWebViewClient), and the page title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Pages.TitledWebView.class)
public class LinkRoutingTest {
    @Before
    public void setUp() {
        // Puts the app in its shop state from AppTestSupport before any page is opened.
        AppTestSupport.shop();
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys every activity opened through Pages and clears the forced
        // document title, so neither carries into the next test.
        closeAll();
    }

    @Test
    public void linkOpensInANewPage() {
        WebActivity a = page(URL);
        // go returns the client's own answer: true means the client took the URL instead of
        // letting the web view load it.
        assertTrue(go(a, LINK));
        Intent next = next(a);
        // target gives the started component's class name, so an ordinary shop link must open
        // another WebActivity carrying the link as its url extra.
        assertEquals(WebActivity.class.getName(), target(next));
        assertEquals(LINK, next.getStringExtra("url"));
        // The current page still holds the URL it opened with, so the link was not loaded in place
        // as well.
        assertEquals(URL, loaded(a.getWebView()));
    }

    @Test
    public void routingOrder() {
        WebActivity a = page(URL);
        HaiTaoWebView v = a.getWebView();
        // This IM URL goes to ThirdWebActivity with an ActionData whose url and root url are both
        // the link and whose title is a fixed text.
        String im = "https://m.mall.example/webim/im.html?shop=1";
        assertTrue(go(a, im));
        Intent service = next(a);
        assertEquals(ThirdWebActivity.class.getName(), target(service));
        ActionData data = (ActionData) service.getSerializableExtra("data");
        assertEquals(im, data.getUrl());
        assertEquals(im, data.getRootUrl());
        assertEquals("在线客服", data.getTitle());

        // Each home address opens HomeActivity on tab index 0, over http or https and with or
        // without a query; the default of -1 makes a missing extra fail.
        for (String home : new String[]{"https://shop.example/haitao2/h5/release/index.html?key=20170614143055360",
                "http://m.mall.example/home/index.html", "https://m.mall.example/home/index.html?from=x"}) {
            assertTrue(go(a, home));
            Intent intent = next(a);
            // The URL is the assertion message, so a failure names the address that did not route
            // home.
            assertEquals(home, HomeActivity.class.getName(), target(intent));
            assertEquals(0, intent.getIntExtra("tagIndex", -1));
        }
        // The home url with anything added is an ordinary link.
        go(a, "https://shop.example/haitao2/h5/release/index.html?key=20170614143055360&a=1");
        // Only the exact key query counts as home; with &a=1 appended, the URL falls through to
        // the new-page rule.
        assertEquals(WebActivity.class.getName(), target(next(a)));

        // These payment, callback and dev-host URLs, and a link with need_redirect=0, stay in the
        // same web view: the client returns true, loads the URL itself and starts nothing.
        for (String inPlace : new String[]{"https://api.mall.example/pay", "http://dev.mall.example/a", "https://dev.mall.example/a",
                "http://mobile.payment.example/index?o=1", "http://shop.example/htps/order/callback/success?o=1",
                "http://shop.example/haitao2/h5/release/payed.html?o=1", "https://m.mall.example/pay.html?type=pay_back&channel=weixin",
                "https://mapi.alipay.com/gateway.do?x=1", "https://mclient.alipay.com/cashier", LINK + "&need_redirect=0"}) {
            assertTrue(go(a, inPlace));
            assertEquals(inPlace, loaded(v));
            assertNull(inPlace, next(a));
        }
        // With need_redirect=1 the link behaves like an ordinary one, so only the value 0 keeps it
        // in place.
        go(a, LINK + "&need_redirect=1");
        assertEquals(LINK + "&need_redirect=1", next(a).getStringExtra("url"));
        // The pay_back page loads in place for one channel value, but for this other channel it
        // opens a new WebActivity.
        go(a, "https://m.mall.example/pay.html?type=pay_back&channel=alipay");
        assertEquals(WebActivity.class.getName(), target(next(a)));

        // A tel: URL becomes an ACTION_DIAL intent with the same data, and the custom pay scheme
        // becomes an ACTION_VIEW one.
        assertTrue(go(a, "tel:4000123456"));
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000123456", dial.getDataString());
        assertTrue(go(a, "weixin://wap/pay?prepayid=1"));
        Intent pay = next(a);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
        // WeChat Pay pages load in the web view itself; other schemes go nowhere.
        assertFalse(go(a, "https://wx.tenpay.com/cgi-bin/pay?x=1"));
        // mailto is reported as handled, yet nothing starts and the last in-place load is still
        // the need_redirect=0 link.
        assertTrue(go(a, "mailto:a@shop.example"));
        assertNull(next(a));
        assertEquals(LINK + "&need_redirect=0", loaded(v));

        // A redirect page keeps links in place; a finishing page takes none.
        RedirectActivty r = open(RedirectActivty.class, new Intent().putExtra("url", URL));
        // On RedirectActivty the same ordinary link loads in that screen's own web view instead of
        // opening a new page.
        assertTrue(go(r, LINK));
        assertEquals(LINK, loaded(r.getWebView()));
        assertNull(next(r));
        // Once the activity is finishing, the client still reports a link as handled but starts
        // nothing.
        a.finish();
        assertTrue(go(a, "https://shop.example/p/10.html"));
        assertNull(next(a));
    }

    @Test
    public void offlineLinkShowsTheErrorPanelUntilReload() {
        WebActivity a = page(URL);
        HaiTaoWebView v = a.getWebView();
        // Marks both wifi and mobile disconnected and broadcasts the change before the link is
        // followed.
        network(null, 0);
        // Offline, a shop link is taken but neither opens a page nor loads; the error panel shows
        // and the old URL stays.
        assertTrue(go(a, LINK));
        assertNull(next(a));
        assertEquals(View.VISIBLE, v.llError.getVisibility());
        assertEquals(URL, loaded(v));
        // Home links are taken offline too.
        go(a, "https://m.mall.example/home/index.html");
        assertEquals(HomeActivity.class.getName(), target(next(a)));

        // The reload button hides the panel and reloads the web view once, as counted by the
        // shadow.
        a.findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, v.llError.getVisibility());
        assertEquals(1, shadowOf(web(v)).getReloadInvocations());
        // An error reported to the client while still offline brings the panel back.
        shadowOf(web(v)).getWebViewClient().onReceivedError(web(v), -2, "net::ERR", URL);
        assertEquals(View.VISIBLE, v.llError.getVisibility());

        // With wifi connected again, the same error report leaves a hidden panel hidden.
        network(ConnectivityManager.TYPE_WIFI, 0);
        v.llError.setVisibility(View.GONE);
        shadowOf(web(v)).getWebViewClient().onReceivedError(web(v), -2, "net::ERR", URL);
        assertEquals(View.GONE, v.llError.getVisibility());
    }

    @Test
    public void titleOfThePageReachesItsBar() {
        // The page is opened at the sgpay address, but the title is taken when loading finishes at
        // the index address.
        WebActivity pay = page("http://mobile.payment.example/sgpay?o=1");
        // The payment page is opened as sgpay and finishes loading as index.
        finished(pay, "http://mobile.payment.example/index?o=1", "收银台");
        // WebPageTest.title reads the text of the activity's tv_title view.
        assertEquals("收银台", WebPageTest.title(pay));
        // A later finish at another address on the same host does not replace the title.
        finished(pay, "http://mobile.payment.example/other?o=1", "别的");
        assertEquals("收银台", WebPageTest.title(pay));
        // A redirect page's title goes to no bar.
        RedirectActivty r = open(RedirectActivty.class, new Intent().putExtra("url", "http://mobile.payment.example/sgpay?o=1"));
        // The redirect screen's own finished title leaves the WebActivity's bar untouched.
        finished(r, "http://mobile.payment.example/sgpay?o=1", "重定向");
        assertEquals("收银台", WebPageTest.title(pay));
    }
}
