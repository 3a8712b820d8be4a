/*
 * Tests the mine tab inside HomeActivity and how UserSession keeps a login. Each test gets a
 * fresh, visible HomeActivity, destroyed afterwards. tab taps a bottom-bar child and returns that
 * fragment's view. opens keeps tapping until a WebActivity intent with a url is seen. signInFrom
 * completes an SMS login from a login intent that the mine tab started. The second test checks the
 * shop cookies and the login web view. It then simulates a restart by building a new UserSession
 * through its private constructor.
 */
package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.evrovan.haitao.*;
import com.evrovan.haitao.WebView.LoginWebView;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.*;
import com.evrovan.haitao.pojo.LoginEvent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

/** J18 the mine tab and J19 the session. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends Ui.SignedOut {
    /**
     * Base url that every page url asserted in this file starts with.
     */
    private static final String SHOP = "https://shop.example/haitao2/h5/release/";
    private static final String LOGIN_PROMPT = "登录后可同步购物车中的商品";
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = controller.get();
    }

    @After
    public void destroyHome() {
        controller.destroy();
    }

    /**
     * Index 3 is the mine tab and index 2 is the cart, as the tests use them.
     */
    private View tab(int index, String tag) {
        ((ViewGroup) home.findViewById(R.id.navigation_bar_main)).getChildAt(index).performClick();
        AppTestSupport.idleUntil(() -> true);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the view (again while the config loads) until it opens a page; that page's url. */
    private String opens(View view) {
        // A one-slot array, so the lambda can store the url it finds.
        String[] url = {null};
        AppTestSupport.idleUntil(() -> {
            view.performClick();
            // Drains every started intent. Only the last one counts, and one that is not a
            // WebActivity resets the url to null.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                url[0] = next.getComponent().getClassName().equals(WebActivity.class.getName()) ? next.getStringExtra("url") : null;
            }
            return url[0] != null;
        });
        return url[0];
    }

    private static void signInFrom(Intent login) {
        // The login screen must have been opened with the mine tab as its origin.
        assertEquals(MineFragment.TAG, ((LoginEvent) login.getSerializableExtra("event")).getFromWhere());
        Ui.smsLogin(Ui.fastLogin(login), "13800138000", HomeActivity.class);
    }

    @Test
    public void mineTabSignedOutOpensLoginSignedInShowsBadgesLinksAndLogsOut() {
        View mine = tab(3, MineFragment.TAG);
        TextView name = (TextView) mine.findViewById(R.id.tv_name);
        View toPay = mine.findViewById(R.id.tv_wait_count), toReceive = mine.findViewById(R.id.tv_rec_count);
        assertEquals(home.getString(R.string.mine_name), name.getText().toString());
        // While signed out, the logout button and both order badges are hidden.
        assertFalse(mine.findViewById(R.id.btn_logout).isShown() || toPay.isShown() || toReceive.isShown());
        assertEquals(SHOP + "help.html", opens(mine.findViewById(R.id.setting_help)));
        // While signed out, the wait-pay row opens the fast-login screen. The header does too, and
        // it is used to sign in.
        mine.findViewById(R.id.rl_wait_pay).performClick();
        Ui.assertStarted(Ui.started(home, FastLoginActivity.class), FastLoginActivity.class);
        mine.findViewById(R.id.iv_header).performClick();
        signInFrom(Ui.started(home, FastLoginActivity.class));

        // The badges appear only after their data loads, so the test waits for the to-receive
        // badge before reading the counts 1 and 2.
        assertTrue(AppTestSupport.idleUntil(() -> toReceive.isShown()));
        assertEquals("13800138000", name.getText().toString());
        assertEquals("1", ((TextView) toPay).getText().toString());
        assertEquals("2", ((TextView) toReceive).getText().toString());
        assertTrue(mine.findViewById(R.id.btn_logout).isShown());
        // Once signed in, the same row opens the order list filtered by status 1.
        assertEquals(SHOP + "orderlist.html?status=1", opens(mine.findViewById(R.id.rl_wait_pay)));
        assertEquals(SHOP + "address.html", opens(mine.findViewById(R.id.setting_address)));

        // Signed in, the cart shows no login prompt once loading ends.
        View cart = tab(2, CartFragment.TAG);
        assertTrue(AppTestSupport.idleUntil(() -> !cart.findViewById(R.id.iv_start_loading).isShown()));
        assertFalse(AppTestSupport.visibleTexts(cart).contains(LOGIN_PROMPT));
        // The badge is hidden by hand. Its return after switching back to the mine tab shows that
        // the tab refreshes on reselect.
        toPay.setVisibility(View.GONE);
        tab(3, MineFragment.TAG);
        assertTrue(AppTestSupport.idleUntil(() -> toPay.isShown()));

        // Logout clears the session, restores the default name and hides the badges. The cart then
        // shows the login prompt again.
        mine.findViewById(R.id.btn_logout).performClick();
        assertEquals("登出成功!", ShadowToast.getTextOfLatestToast());
        assertNull(UserSession.getInstance().getUser());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(home.getString(R.string.mine_name), name.getText().toString());
        assertFalse(mine.findViewById(R.id.btn_logout).isShown() || toPay.isShown() || toReceive.isShown());
        tab(2, CartFragment.TAG);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(cart).contains(LOGIN_PROMPT)));
    }

    @Test
    public void loginWritesPageCookiesAndIsKeptAcrossARestartUntilLogout() throws Exception {
        // A new instance built through the private constructor and initialised from the app stands
        // in for a cold restart.
        Constructor<UserSession> restart = UserSession.class.getDeclaredConstructor();
        restart.setAccessible(true);
        assertFalse(UserSession.getInstance().isLoggedIn());
        Ui.smsLogin(Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG)), "13800138000", HomeActivity.class);
        assertTrue(AppTestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn()));
        // Login must put the user id and phone into the cookies for the shop pages.
        String cookie = CookieManager.getInstance().getCookie(SHOP + "index.html");
        assertTrue(cookie, cookie.contains("haitao_userid=56327b116b0bc7dd") && cookie.contains("haitao_tel=13800138000"));
        LoginWebView view = (LoginWebView) home.findViewById(R.id.main_web_view);
        // The login web view loads the redirect page with type=logindsb and never allows mixed
        // content.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://shop.example/app/redirect.html?type=logindsb"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The shop's page steers the login view; the outside page it leads to does not.
        view.jumpTo("{\"type\":\"redirect\",\"url\":\"https://coupon.example/coupon/index.html\"}");
        // Idling after each jump lets any load it posts run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        view.jumpTo("{\"type\":\"redirect\",\"url\":\"https://shop.example/other.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://coupon.example/coupon/index.html", shadowOf(view).getLastLoadedUrl());

        // The restarted session restores the same user id and phone.
        UserSession after = restart.newInstance();
        after.init(HaiTaoApp.getInstance());
        assertEquals("56327b116b0bc7dd", after.getUser().getUserid());
        assertEquals("13800138000", after.getUser().getTel());

        UserSession.getInstance().logout();
        assertFalse(UserSession.getInstance().isLoggedIn());
        // After logout, a restarted session finds no user, so logout also clears the stored copy.
        after = restart.newInstance();
        after.init(HaiTaoApp.getInstance());
        assertNull(after.getUser());
    }
}
