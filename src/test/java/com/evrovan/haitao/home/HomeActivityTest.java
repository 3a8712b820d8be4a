/*
 * Starts HomeActivity under Robolectric, with the shop server available and the session logged
 * out. It checks the start-up wiring: the application instance, the connectivity receiver and the
 * launcher intent. It also checks the home page URL, the pop-ad screen opened once the server
 * config arrives, and tab switching through the four children of the bottom bar. The last checks
 * cover tab choice from a new intent, what survives recreation and the double-back exit. Tab
 * fragments are expected to be made once and afterwards only hidden and shown.
 */
package com.evrovan.haitao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.PopActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.fragment.CategoryFragment;
import com.evrovan.haitao.fragment.HomeFragment;
import com.evrovan.haitao.fragment.MineFragment;
import com.evrovan.haitao.receiver.NetStatusReceiver;

import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The exact URL the home fragment's system WebView must have loaded last.
     */
    private static final String HOME_URL = "https://shop.example/haitao2/h5/release/index.html?key=20170614143055360";

    @Before
    public void setUp() {
        AppTestSupport.shop();
        UserSession.getInstance().logout();
    }

    private HomeActivity start(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
    }

    @Test
    public void startInitsTheAppAndShowsTheHomePageAndFetchesConfig() {
        HaiTaoApp app = (HaiTaoApp) RuntimeEnvironment.getApplication();
        assertSame(app, HaiTaoApp.getInstance());
        // The app registers a NetStatusReceiver for connectivity changes at start-up.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r ->
                r.broadcastReceiver instanceof NetStatusReceiver
                        && r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        // The package's launcher intent must resolve to HomeActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity activity = start(launch);

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        assertTrue(home.isVisible());
        HaiTaoWebView web = home.getWebView();
        assertSame(web, activity.getWebView());
        // HaiTaoWebView holds a system WebView with the sys_webview id, whose shadow records the
        // last URL loaded.
        assertEquals(HOME_URL, shadowOf((android.webkit.WebView) web.findViewById(R.id.sys_webview)).getLastLoadedUrl());

        // The config from the server carries a pop-ad screen for guests: it is shown once fetched.
        assertTrue(AppTestSupport.idleUntil(() -> {
            // peekNextStartedActivity does not remove the intent, so each poll sees the same next
            // screen until the pop-ad is started.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && PopActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    @Test
    public void tabsAreMadeOnceThenHiddenAndShown() {
        HomeActivity activity = start(new Intent());
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.navigation_bar_main);
        assertEquals(4, bar.getChildCount());
        Class<?>[] kinds = {HomeFragment.class, CategoryFragment.class, CartFragment.class, MineFragment.class};
        String[] tags = {HomeFragment.TAG, CategoryFragment.TAG, CartFragment.TAG, MineFragment.TAG};
        Fragment[] made = new Fragment[4];
        // The first round records each fragment, and the second asserts that the same instance
        // comes back.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                bar.getChildAt(i).performClick();
                // Idling lets the fragment transaction commit before the fragment is looked up.
                shadowOf(activity.getMainLooper()).idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertTrue(kinds[i].isInstance(shown));
                assertTrue(shown.isVisible());
                if (round == 0) {
                    made[i] = shown;
                } else {
                    assertSame(made[i], shown);
                }
                // Every other fragment already made must be hidden, not removed.
                for (int j = 0; j < 4; j++) {
                    if (j != i && made[j] != null) {
                        assertTrue(made[j].isHidden());
                    }
                }
            }
        }

        // tagIndex on a new intent selects that tab and its bar item.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // tagIndex 2 is the cart tab, in the same order as tags above.
        controller.newIntent(new Intent().putExtra("tagIndex", 2));
        shadowOf(controller.get().getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(CartFragment.TAG).isVisible());
        assertTrue(((ViewGroup) controller.get().findViewById(R.id.navigation_bar_main)).getChildAt(2).isSelected());

        // Recreated, the screen keeps the restored home and cart fragments, with the home tab shown.
        controller.recreate();
        shadowOf(controller.get().getMainLooper()).idle();
        // After recreation only the two fragments made before, home and cart, are restored.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG).isVisible());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(CartFragment.TAG).isHidden());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsCloses() throws Exception {
        HomeActivity activity = start(new Intent());
        activity.onBackPressed();
        assertEquals("再按一次退出优品商城", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after the toast finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        HomeActivity slow = start(new Intent());
        ShadowToast.reset();
        slow.onBackPressed();
        // Waits longer than the two-second window, so the second press counts as a first press
        // again: the activity stays open and the toast is shown anew after the reset.
        Thread.sleep(2100);
        slow.onBackPressed();
        assertFalse(slow.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
