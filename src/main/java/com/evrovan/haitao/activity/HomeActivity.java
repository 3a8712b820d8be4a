/*
 * Runs the app's main screen: a bottom navigation bar switches among four tab fragments kept in
 * one content frame, and a separate web view reloads when a login bus event arrives. onCreate
 * wires the views, registers on the bus, recovers tab fragments by tag after recreation, shows tab
 * 0 and fetches remote config that may show a popup. showTab creates each tab's fragment when
 * first needed, hides every tab and then shows the chosen one, using the static weak activity
 * reference set in onCreate. Back presses go to the current fragment first, then to a double-press
 * exit check.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cjz.navigattionbar.NavigationBar;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.LoginWebView;
import com.evrovan.haitao.common.ActivityStack;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.fragment.CategoryFragment;
import com.evrovan.haitao.fragment.HomeFragment;
import com.evrovan.haitao.fragment.MineFragment;
import com.evrovan.haitao.network.NetworkSubscriber;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.LoginBean;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.LogoutBean;
import com.evrovan.haitao.pojo.ScreenBean;
import com.evrovan.haitao.util.PopDisplayHelper;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.lang.ref.WeakReference;

public class HomeActivity extends BaseActivity {
    public static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Static weak reference to the most recently created instance. hideAllFragments and
     * showFragment read it, so they skip all work once it has been collected or the activity is
     * finishing.
     */
    private static WeakReference<HomeActivity> activityRef = null;
    /**
     * Web view from the layout, separate from the tabs' own web views; LoginStatus reloads it
     * after a login event.
     */
    LoginWebView webView;
    private HomeFragment indexFragment;
    private CategoryFragment categoryFragment;
    private MineFragment mineFragment;
    private CartFragment cartFragment;

    private NavigationBar navigationBar;

    private FrameLayout contentFrame;
    private LinearLayout bottomBar;

    /**
     * Milliseconds within which a second back press exits.
     */
    private int backExitInterval = 2000;
    /**
     * Starts at 2000 as a "no earlier press" marker that confirmExit checks for; after the first
     * press it holds that press's time in epoch milliseconds.
     */
    private long lastBackTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        webView = (LoginWebView) findViewById(R.id.main_web_view);
        webView.setActivity(this, TAG);
        // LoginStatus receives "tag_login" events only while registered; onDestroy unregisters.
        BusHolder.getBus().register(this);

        setPageTag(TAG);

        // Must be set before the first showTab call below, because the fragment helpers read it.
        activityRef = new WeakReference<>(this);

        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar_main);
        contentFrame = (FrameLayout) findViewById(R.id.content);
        // A recreated activity reuses the tab fragments restored under their tags.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            indexFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.TAG);
            categoryFragment = (CategoryFragment) fm.findFragmentByTag(CategoryFragment.TAG);
            cartFragment = (CartFragment) fm.findFragmentByTag(CartFragment.TAG);
            mineFragment = (MineFragment) fm.findFragmentByTag(MineFragment.TAG);
        }
        // Every tap on the bar, including a reselection of the current tab, goes through showTab.
        navigationBar.setOnNavigationListener(new NavigationBar.OnNavigationListener() {
            @Override
            public void onNavigation(int index, boolean isReseletedAtion) {
                showTab(index, isReseletedAtion);
            }
        });
        // Tab 0 is shown at start. A restored instance reuses the fragments found above, so
        // showFragment does not add them again.
        showTab(0, false);

        //load config
        loadConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity comes back from stopped, so returning to this screen calls
        // finishAll on the shared ActivityStack.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The "tagIndex" extra lets another screen bring this activity forward on a given tab.
        // showTab switches the content and setSelectedIndex keeps the bar in step; without the
        // extra nothing changes.
        if (null != intent && intent.hasExtra("tagIndex")) {
            int index = intent.getIntExtra("tagIndex", 0);
            showTab(index, false);
            navigationBar.setSelectedIndex(index);
        }
    }

    private void loadConfig() {
        // Binding to DESTROY ends the config subscription when the activity is destroyed, so the
        // callback does not run on a dead activity.
        LifecycleTransformer lifecycleTransformer = bindUntilEvent(ActivityEvent.DESTROY);
        RetrofitClient.getInstance().fetchConfig(lifecycleTransformer, new NetworkSubscriber() {
            @Override
            public void onNext(Object param) {
                handleConfig((ConfigData) param);
            }

            @Override
            public void onError(Throwable e) {

            }

            // A popup is considered only when the screen section has a URL for the current session
            // state: a logged-in user needs a non-empty login URL, a logged-out user a non-empty
            // logout URL. E.g. logged out with only a login URL gives nothing; showPopIfNeeded
            // makes the final decision.
            public void handleConfig(ConfigData data) {
                if (null != data) {
                    if (null != data.getScreen()) {
                        ScreenBean screen = data.getScreen();
                        LoginBean login = screen.getLogin();
                        LogoutBean logout = screen.getLogout();

                        boolean hasLogin = null != login && !TextUtils.isEmpty(login.getUrl());
                        boolean hasLogout = null != logout && !TextUtils.isEmpty(logout.getUrl());

                        if (UserSession.getInstance().isLoggedIn()) {
                            if (hasLogin) {
                                PopDisplayHelper.showPopIfNeeded(HomeActivity.this, data);
                            }
                        } else {
                            if (hasLogout) {
                                PopDisplayHelper.showPopIfNeeded(HomeActivity.this, data);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the fragment for index 0–3 on first use, hides every existing tab, then shows the
     * chosen one; other indexes do nothing. Only tabs 0 and 1 update the inherited currentWebView,
     * so after tab 2 or 3 it still points at the last Home or Category web view, which onDestroy
     * destroys.
     */
    private void showTab(int index, boolean isReseletedAction) {
        switch (index) {
            case 0:
                if (indexFragment == null) {
                    indexFragment = new HomeFragment();
                }
                hideAllFragments();
                showFragment(indexFragment, HomeFragment.TAG);
                //保存当前活动链接
                this.currentWebView = indexFragment.getWebView();
                break;
            case 1:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                }
                hideAllFragments();
                showFragment(categoryFragment, CategoryFragment.TAG);
                //保存当前活动链接
                this.currentWebView = categoryFragment.getWebView();
                break;
            case 2:
                if (cartFragment == null) {
                    // The cart tab gets a "hideback" argument set to true, attached once when the
                    // fragment is created.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideback", true);
                    cartFragment = new CartFragment();
                    cartFragment.setArguments(bundle);
                }
                hideAllFragments();
                showFragment(cartFragment, CartFragment.TAG);
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                hideAllFragments();
                showFragment(mineFragment, MineFragment.TAG);
                break;
        }
    }

    private void hideAllFragments() {
        // Each existing tab fragment is hidden in its own committed transaction; fragments never
        // created are still null and are skipped.
        HomeActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (indexFragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(indexFragment).commit();
            }

            if (categoryFragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(categoryFragment).commit();
            }

            if (cartFragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(cartFragment).commit();
            }

            if (mineFragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(mineFragment).commit();
            }
        }
    }

    /**
     * Adds the fragment under its tag the first time, so onCreate can find it again after
     * recreation, then shows it in a second transaction. A null fragment or a finishing activity
     * makes this do nothing.
     */
    private void showFragment(Fragment fragment, String tag) {
        HomeActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && fragment != null) {
            if (!fragment.isAdded()) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, fragment, tag).commit();
            }
            activity.getSupportFragmentManager().beginTransaction()
                    .show(fragment).commit();
        }
    }

    /**
     * The inherited currentFragment gets the first chance to consume the press. The double-press
     * exit runs only when it returns false or there is none.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        // 判断该activity中当前内容是否是fragment，如果是，判断是否需要处理返回事件
        if (currentFragment != null) {
            if (currentFragment.onBackPressed()) {
                handled = true;
            }
        }

        if (!handled) {
            confirmExit();
        }
    }

    /**
     * Worked example: a first press at t=10000 sees the marker 2000 and shows the toast. A press
     * at 11500 is 1500 ms later, not over 2000, so finish() runs. A press at 12500 instead would
     * be 2500 ms later and show the toast again. Every press records its own time.
     */
    private void confirmExit() {
        if (lastBackTime == 2000 || backExitInterval < System.currentTimeMillis() - lastBackTime) {
            Toast.makeText(this, "再按一次退出优品商城", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        lastBackTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the activity while its web view is
        // destroyed.
        BusHolder.getBus().unregister(this);
        if (this.currentWebView != null) {
            this.currentWebView.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the main thread because it touches a view. It sets a cookie first, then loads the
     * redirect URL into the main web view, and does nothing if the view is null.
     */
    @Subscribe(tags = {
            @Tag("tag_login")
    }, thread = EventThread.MAIN_THREAD)
    public void LoginStatus(LoginEvent event) {
        if (webView!=null){
            webView.createCookie();
             String url = "http://shop.example/app/redirect.html?type=logindsb&url=https://coupon.example/coupon/index.html?outer_pid=YOUR_OUTER_PID&p_r=demoapp&p_k=user";
            webView.loadUrl(url);
        }
    }
    
}
