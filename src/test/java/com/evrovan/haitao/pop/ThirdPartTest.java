/*
 * Tests partner pages. ThirdPartActivity shows the ActionData image and opens ThirdWebActivity on
 * a tap, or by itself after three seconds when ctype is "1". ThirdWebActivity loads the url; back
 * walks the web history, and the screen finishes at the target given by rootUrl. Robolectric's web
 * view only records loads, so browse pushes the history entries itself and then asks the page's
 * client to follow each link. A final test follows a file chooser request to its picked result.
 */
package com.evrovan.haitao.pop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.ThirdWebView;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.ThirdPartActivity;
import com.evrovan.haitao.activity.ThirdWebActivity;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.util.ScreenUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartTest {
    /**
     * Start page; ITEM serves as the back target, and PAY is a page beyond it.
     */
    static final String PAGE = "https://partner.example/act/index.html";
    static final String ITEM = "https://partner.example/item.html?id=3";
    static final String PAY = "https://partner.example/pay.html";

    @Before
    public void setUp() {
        AppTestSupport.shop();
    }

    static ActionData data(String url, String ctype, String rootUrl) {
        // A null url becomes a JSON null. rootUrl goes in as given, so tests pass it URL-encoded.
        return new Gson().fromJson("{type:'thirdpart',title:'合作活动',image:'" + AppTestSupport.shop().baseUrl() + "img/third.png',ctype:'"
                + ctype + "',url:" + (url == null ? null : "'" + url + "'") + ",rootUrl:'" + rootUrl + "'}", ActionData.class);
    }

    static ThirdPartActivity popup(ActionData data) {
        return Robolectric.buildActivity(ThirdPartActivity.class, new Intent().putExtra("actionData", data)).setup().get();
    }

    static ThirdWebActivity page(ActionData data) {
        return Robolectric.buildActivity(ThirdWebActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    static WebView web(ThirdWebActivity a) {
        // The real WebView sits inside ThirdWebView, and the tests work on that inner view.
        return ((ThirdWebView) a.findViewById(R.id.main_web_view)).getMainWeb();
    }

    /** The loaded page arrives in the web view's history, then each link is followed as the web view asks its client. */
    static void browse(ThirdWebActivity a, String... links) {
        WebView web = web(a);
        // The first loaded page is pushed first, so backing out of ITEM can reach it.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        for (String link : links) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            // The client must load each link itself in the same web view instead of handing it
            // off.
            assertEquals(link, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).pushEntryToHistory(link);
        }
    }

    static String url(ThirdWebActivity a) {
        return web(a).getUrl();
    }

    @Test
    public void popupImageTapOpensPartnerPageWhichGoesBackToTargetOrHome() throws Exception {
        ThirdPartActivity p = popup(data(PAGE, "0", URLEncoder.encode(PAGE, "utf-8")));
        ImageView pic = (ImageView) p.findViewById(R.id.iv_pic);
        assertTrue(AppTestSupport.idleUntil(() -> pic.getDrawable() != null));
        assertEquals((int) (ScreenUtils.getShortSide() * 0.8), pic.getLayoutParams().width);
        // Neither the back key nor a tap on the background closes the popup.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        p.findViewById(R.id.rl_layout).performClick();
        assertFalse(p.isFinishing());
        pic.performClick();
        assertTrue(p.isFinishing());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ThirdWebActivity.class.getName(), next.getComponent().getClassName());

        ThirdWebActivity a = Robolectric.buildActivity(ThirdWebActivity.class, next).setup().get();
        assertEquals("合作活动", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PAGE, url(a));
        // The page's web view never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());
        browse(a, ITEM, PAY);
        a.findViewById(R.id.iv_back).performClick();
        // Back from PAY goes to ITEM and leaves the screen open.
        assertEquals(ITEM, url(a));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_home).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home button opens tab 0; the -1 default would show that the extra was missing.
        assertEquals(0, home.getIntExtra("tagIndex", -1));
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(PAGE, url(a));
        // Back has reached the root, so this back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ctypeOneOpensPageAfterThreeSecondsOnce() {
        long t0 = System.currentTimeMillis();
        // Both popups have ctype "1". This one waits, while the next one is tapped at once and
        // then destroyed.
        ThirdPartActivity auto = popup(data(PAGE, "1", ""));
        long t1 = System.currentTimeMillis();
        ActivityController<ThirdPartActivity> tapped = Robolectric.buildActivity(ThirdPartActivity.class,
                new Intent().putExtra("actionData", data(PAGE, "1", ""))).setup();
        tapped.get().findViewById(R.id.iv_pic).performClick();
        assertNotNull(shadowOf(tapped.get()).getNextStartedActivity());
        tapped.destroy();
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(auto).peekNextStartedActivity() != null));
        // The automatic open comes no sooner than three seconds after the popup was built.
        assertTrue(System.currentTimeMillis() - t0 >= 3000);
        assertEquals(ThirdWebActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auto.isFinishing());
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() - t1 > 3500);
        // Once destroyed, the tapped popup opens nothing when its delay ends, and a popup with
        // ctype "0" never opens a page by itself.
        assertNull(shadowOf(tapped.get()).getNextStartedActivity());
        assertNull(shadowOf(popup(data(PAGE, "0", ""))).getNextStartedActivity());
    }

    @Test
    public void backFinishesAtTargetFromRootUrlOrTargetUrlParameter() throws Exception {
        // ITEM is encoded twice inside a targetUrl parameter, and the loop then encodes this url
        // once more as rootUrl. The target is found either way.
        String viaParam = "https://shop.example/go?targetUrl=" + URLEncoder.encode(URLEncoder.encode(ITEM, "utf-8"), "utf-8");
        for (String root : new String[]{URLEncoder.encode(ITEM, "utf-8"), URLEncoder.encode(viaParam, "utf-8")}) {
            ThirdWebActivity a = page(data(PAGE, "0", root));
            browse(a, ITEM, PAY);
            a.onBackPressed();
            // From PAY the first back lands on ITEM, the target, and leaves the screen open; the
            // next back finishes it.
            assertFalse(root, a.isFinishing());
            a.onBackPressed();
            assertTrue(root, a.isFinishing());
        }
        ThirdWebActivity none = page(data(PAGE, "0", ""));
        browse(none, ITEM);
        none.onBackPressed();
        // Without a rootUrl, back walks the history to PAGE and only finishes when no history is
        // left.
        assertEquals(PAGE, url(none));
        assertFalse(none.isFinishing());
        none.onBackPressed();
        assertTrue(none.isFinishing());

        ThirdWebActivity noUrl = page(data(null, "0", ""));
        assertEquals("合作活动", ((TextView) noUrl.findViewById(R.id.tv_title)).getText().toString());
        // With no url the title is still shown, nothing is loaded, and back finishes at once.
        assertNull(shadowOf(web(noUrl)).getLastLoadedUrl());
        noUrl.onBackPressed();
        assertTrue(noUrl.isFinishing());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        ThirdWebActivity a = page(data(PAGE, "0", ""));
        WebView web = web(a);
        AtomicReference<Object> got = new AtomicReference<>("none");
        ValueCallback<Uri[]> callback = got::set;
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // Three rounds: OK with a picked Uri, cancel with no data, and OK with no data.
        Intent[] results = {new Intent().setData(photo), null, null};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < 3; i++) {
            // Each round the page asks for a file; the chooser starts an ACTION_PICK intent for a
            // result.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(pick, codes[i], results[i]);
            // The pending callback is cleared after every result, so the page can ask again.
            assertNull(((ThirdWebView) a.findViewById(R.id.main_web_view)).getHaiTaoWebChromeClient().getUploadMessage());
            if (i == 0) {
                assertArrayEquals(new Uri[]{photo}, (Uri[]) got.get());
            } else if (i == 1) {
                assertNull(got.get());
            } else {
                // OK with no intent passes an array holding one null; cancel passes null itself.
                assertArrayEquals(new Uri[]{null}, (Uri[]) got.get());
            }
        }
    }
}
