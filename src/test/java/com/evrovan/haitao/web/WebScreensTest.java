/*
 * Robolectric tests for the deep-link, redirect and forgot-password web screens. Each test opens
 * an activity from an intent using the Pages helpers. It then checks which URL the web view
 * loaded, which intent the activity started or returned as a result, and whether it is finishing.
 * AppTestSupport.shop() runs before each test and closeAll() after it, so every test starts from
 * the same setup.
 */
package com.evrovan.haitao.web;

import static com.evrovan.haitao.web.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.pojo.ActionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7 deep links (SchemeActivity), J24 the redirect page (RedirectActivty), J28 FindPwdWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Before
    public void setUp() {
        AppTestSupport.shop();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Builds the intent a browser sends for a link: ACTION_VIEW with the URI as data, plus
     * CATEGORY_BROWSABLE.
     */
    static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void deepLinkOpensThePageAndBackGoesHome() {
        // Uri.encode percent-encodes the whole page URL, so its own "?", "/" and "&" stay inside
        // the single url query parameter.
        Intent link = view("haitao://open?url=" + Uri.encode(URL));
        // Resolving through the package manager checks that the manifest's intent filter routes
        // this link to SchemeActivity, not only that SchemeActivity handles it once started.
        assertEquals(SchemeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SchemeActivity s = open(SchemeActivity.class, link);
        // SchemeActivity only forwards: it must already be finishing once it has started the page
        // it was asked for.
        assertTrue(s.isFinishing());
        WebActivity page = open(WebActivity.class, next(s));
        assertEquals(URL, loaded(page.getWebView()));
        // Back on a page reached from a deep link must start HomeActivity rather than simply
        // close.
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(HomeActivity.class.getName(), target(next(page)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void deepLinkRules() {
        // A link to the store's index page must open HomeActivity at tab 0 instead of a web page;
        // the -1 default makes a missing tagIndex fail the check.
        SchemeActivity home = open(SchemeActivity.class,
                view("haitao://open?url=" + Uri.encode("https://shop.example/store/h5/release/index.html?key=20170614143055360")));
        Intent intent = next(home);
        assertEquals(HomeActivity.class.getName(), target(intent));
        assertEquals(0, intent.getIntExtra("tagIndex", -1));
        // Four links that must start nothing but still close: no url parameter, an empty url, a
        // page on a host other than the shop's, and a valid link in an intent with no action or
        // category.
        for (Intent nothing : new Intent[]{view("haitao://open"), view("haitao://open?url="),
                view("haitao://open?url=" + Uri.encode("https://www.example.com/page.html")),
                new Intent().setData(Uri.parse("haitao://open?url=" + Uri.encode(URL)))}) {
            SchemeActivity s = open(SchemeActivity.class, nothing);
            assertNull(next(s));
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void redirectPageReturnsThePageToOpen() {
        RedirectActivty r = open(RedirectActivty.class, new Intent().putExtra("url", URL).putExtra("fromWhere", "web_login_red"));
        assertEquals(URL, loaded(r.getWebView()));
        // The redirect page stays open until the web page sends an action.
        assertFalse(r.isFinishing());
        // A redirect action must not start anything itself. Instead, the activity returns
        // RESULT_OK with a WebActivity intent carrying the url and an ActionData whose showshare
        // is "1".
        jumpTo(r.getWebView(), "{\"type\":\"redirect\",\"url\":\"https://shop.example/my.html\",\"showshare\":\"1\"}");
        assertTrue(r.isFinishing());
        assertNull(next(r));
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        Intent result = shadowOf(r).getResultIntent();
        assertEquals(WebActivity.class.getName(), target(result));
        assertEquals("https://shop.example/my.html", result.getStringExtra("url"));
        assertEquals("1", ((ActionData) result.getSerializableExtra("intent_key_share_data")).getShowshare());
    }

    @Test
    public void redirectPageRules() {
        // With fromWhere "push_login_red", the same action returns an intent for PushActivity
        // instead.
        RedirectActivty push = open(RedirectActivty.class, new Intent().putExtra("url", URL).putExtra("fromWhere", "push_login_red"));
        jumpTo(push.getWebView(), "{\"type\":\"redirect\",\"url\":\"https://shop.example/my.html\"}");
        assertEquals(PushActivity.class.getName(), target(shadowOf(push).getResultIntent()));
        assertTrue(push.isFinishing());
        // Without fromWhere (a cart recommendation) the page is opened at once; any other action closes too.
        RedirectActivty plain = open(RedirectActivty.class, new Intent().putExtra("url", URL));
        jumpTo(plain.getWebView(), "{\"type\":\"redirect\",\"url\":\"https://shop.example/my.html\"}");
        assertEquals("https://shop.example/my.html", next(plain).getStringExtra("url"));
        assertTrue(plain.isFinishing());
        RedirectActivty cart = open(RedirectActivty.class, new Intent().putExtra("url", URL));
        jumpTo(cart.getWebView(), "{\"type\":\"cart\"}");
        assertEquals(CartActivity.class.getName(), target(next(cart)));
        assertTrue(cart.isFinishing());
        // Without a url extra, the activity closes at once and its web view has loaded nothing, so
        // loaded gives null.
        RedirectActivty none = open(RedirectActivty.class, new Intent().putExtra("fromWhere", "web_login_red"));
        assertTrue(none.isFinishing());
        assertNull(loaded(none.getWebView()));

        // The opener starts what the page returned only when it is OK (WebPageTest: the OK path).
        BaseActivity opener = page(URL);
        opener.openUrl(URL, "web_login_red", false);
        // The activity the opener started answers with RESULT_CANCELED and a WebActivity intent;
        // the opener must ignore that intent and start nothing.
        shadowOf(opener).receiveResult(next(opener), Activity.RESULT_CANCELED, new Intent(opener, WebActivity.class));
        assertNull(next(opener));
    }

    @Test
    public void forgotPasswordPageShowsTipsOrProtocolAndCloses() {
        // With no type extra, the page shows the forgot-password tips page.
        FindPwdWebActivity tips = open(FindPwdWebActivity.class, new Intent());
        assertEquals("http://shop.example/h5/release/account_forgot_tips.html", loaded(tips.getWebView()));
        String link = "https://shop.example/h5/release/account_forgot_steps.html";
        // A link to the steps page must load in the same web view rather than open another screen.
        assertTrue(go(tips, link));
        assertEquals(link, loaded(tips.getWebView()));
        tips.findViewById(R.id.iv_close).performClick();
        assertTrue(tips.isFinishing());
        // The type "protocol" loads a different fixed page, which stays open until the page sends
        // a back action.
        FindPwdWebActivity protocol = open(FindPwdWebActivity.class, new Intent().putExtra("type", "protocol"));
        assertEquals("http://mp.weixin.qq.com/s/FyLqP8m6e9A1SG0_BUqzxQ", loaded(protocol.getWebView()));
        assertFalse(protocol.isFinishing());
        jumpTo(protocol.getWebView(), "{\"type\":\"back\"}");
        assertTrue(protocol.isFinishing());
    }
}
