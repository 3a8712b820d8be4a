/*
 * Checks pull to refresh on the home, mine and cart tabs of HomeActivity. It also checks how the
 * static networkType and mobileNetworkType of NetStatusReceiver follow connectivity broadcasts.
 * Pages.pull drags a refresh layout and Pages.network swaps the connected network and broadcasts
 * the change, so each case can be replayed online and offline. Offline pulls are expected to show
 * the OFFLINE toast instead of reloading. The UserSession singleton is logged out before and after
 * every test, and every screen opened through Pages is destroyed afterwards.
 */
package com.evrovan.haitao.web;

import static com.evrovan.haitao.web.Pages.*;
import static android.net.ConnectivityManager.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.fragment.HomeFragment;
import com.evrovan.haitao.fragment.MineFragment;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.receiver.NetStatusReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J3 pull to refresh on the home, mine and cart tabs; J25 network state from connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class RefreshAndNetworkTest {
    /**
     * The toast text expected from every offline pull and from opening the home screen offline.
     */
    static final String OFFLINE = "网络连接失败，请检查网络设置";

    @Before
    public void setUp() {
        AppTestSupport.shop();
        // Starts logged out so the mine tab's count views begin hidden, as the mine test checks
        // first.
        UserSession.getInstance().logout();
    }

    @After
    public void tearDown() {
        closeAll();
        // Logs out again so a user set during a test cannot reach the next one.
        UserSession.getInstance().logout();
    }

    /**
     * Clicks the child at index in the bottom navigation bar and lets the looper run the fragment
     * change. It then returns the view of the fragment with that tag; if the tag does not match
     * the shown tab, the lookup gives null and getView throws.
     */
    static View tab(HomeActivity a, int index, String tag) {
        ((ViewGroup) a.findViewById(R.id.navigation_bar_main)).getChildAt(index).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void pullOnHomeReloadsThePageOrOfflineOnlyToasts() {
        HomeActivity a = open(HomeActivity.class, new Intent());
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
        pull(home.getView());
        // An online pull reloads the home web view exactly once.
        assertEquals(1, shadowOf(web(home.getWebView())).getReloadInvocations());
        network(null, 0);
        // Clears earlier toasts so the latest toast can only come from the next pull.
        ShadowToast.reset();
        pull(home.getView());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // The reload count is still one, so the offline pull only toasted.
        assertEquals(1, shadowOf(web(home.getWebView())).getReloadInvocations());
    }

    @Test
    public void pullOnMineAndCartReloadsTheirData() {
        HomeActivity a = open(HomeActivity.class, new Intent());
        View mine = tab(a, 3, MineFragment.TAG);
        TextView toPay = (TextView) mine.findViewById(R.id.tv_wait_count);
        TextView toReceive = (TextView) mine.findViewById(R.id.tv_rec_count);
        assertNotEquals(View.VISIBLE, toPay.getVisibility());
        UserInfo user = new UserInfo();
        user.setUserid("56327b116b0bc7dd");
        // With a user set, the pull loads the counts; idleUntil runs the looper until they turn
        // visible, then their values are checked.
        UserSession.getInstance().setUser(user);
        pull(mine.findViewById(R.id.refreshLayout));
        assertTrue(AppTestSupport.idleUntil(() -> toPay.getVisibility() == View.VISIBLE));
        assertEquals("1", toPay.getText().toString());
        assertEquals("2", toReceive.getText().toString());
        network(null, 0);
        ShadowToast.reset();
        pull(mine.findViewById(R.id.refreshLayout));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());

        // Wifi is restored before switching to the cart tab, whose first load is waited out until
        // the loading image hides.
        network(TYPE_WIFI, 0);
        View cart = tab(a, 2, CartFragment.TAG);
        View loading = cart.findViewById(R.id.iv_start_loading);
        assertTrue(AppTestSupport.idleUntil(() -> loading.getVisibility() == View.GONE));
        pull(cart.findViewById(R.id.refreshLayout));
        // The pull shows the loading image again right away, and it hides once that reload ends.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(AppTestSupport.idleUntil(() -> loading.getVisibility() == View.GONE));
        network(null, 0);
        ShadowToast.reset();
        pull(cart.findViewById(R.id.refreshLayout));
        // Offline, the cart pull leaves the loading image hidden and only toasts.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineBroadcastGivesRequestToastsAndErrorPanels() {
        // Going offline before HomeActivity opens sets networkType to 0. Opening the screen then
        // toasts and gives its web view the LOAD_CACHE_ELSE_NETWORK cache mode.
        network(null, 0);
        assertEquals(0, NetStatusReceiver.networkType);
        ShadowToast.reset();
        HomeActivity a = open(HomeActivity.class, new Intent());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK, web(a.getWebView()).getSettings().getCacheMode());
        // The offline link is taken, shows the error panel and opens no WebActivity; opened drains
        // every intent the activity started.
        assertTrue(go(a, LINK));
        assertEquals(View.VISIBLE, a.getWebView().llError.getVisibility());
        assertFalse(opened(a, WebActivity.class));

        // Wifi sets networkType to 1; after the reload button hides the panel, the same link opens
        // a WebActivity.
        network(TYPE_WIFI, 0);
        assertEquals(1, NetStatusReceiver.networkType);
        a.getWebView().findViewById(R.id.btn_reload).performClick();
        assertEquals(View.GONE, a.getWebView().llError.getVisibility());
        go(a, LINK);
        assertTrue(opened(a, WebActivity.class));
    }

    @Test
    public void networkTypeFollowsEachBroadcast() {
        // Each pair is a telephony subtype and the mobileNetworkType it should give; networkType
        // is 2 for every pair on mobile.
        int[][] mobile = {{NETWORK_TYPE_EDGE, 2}, {NETWORK_TYPE_UMTS, 3}, {NETWORK_TYPE_UNKNOWN, 0}, {NETWORK_TYPE_LTE, 4}};
        for (int[] m : mobile) {
            network(TYPE_MOBILE, m[0]);
            assertEquals(2, NetStatusReceiver.networkType);
            assertEquals(m[1], NetStatusReceiver.mobileNetworkType);
        }
        // Going offline sets networkType to 0 but keeps the last mobileNetworkType, 4 from the LTE
        // case.
        network(null, 0);
        assertEquals(0, NetStatusReceiver.networkType);
        assertEquals(4, NetStatusReceiver.mobileNetworkType);
        network(TYPE_WIFI, 0);
        assertEquals(1, NetStatusReceiver.networkType);
        // No active network: the per-type info decides.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // network() always sets an active info, so the case without one is built and broadcast by
        // hand here, with only mobile connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        idle();
        assertEquals(2, NetStatusReceiver.networkType);
    }
}
