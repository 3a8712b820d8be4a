package com.evrovan.haitao.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.WebView.WebJsListener;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.WebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Plays a page under Robolectric (its script, title and links), the user's pull, and the network. */
final class Pages {
    static final String URL = "https://shop.example/haitao2/h5/release/detail.html?id=7";
    static final String LINK = "https://shop.example/haitao2/h5/release/detail.html?id=8";
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Pages() {
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(c);
        idle();
        return c.get();
    }

    static WebActivity page(String url) {
        return open(WebActivity.class, new Intent().putExtra("url", url));
    }

    /** Destroys what open() made, so no screen stays on the app's bus for the next test. */
    static void closeAll() {
        OPEN.forEach(c -> c.pause().stop().destroy());
        OPEN.clear();
        TitledWebView.title = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView web(HaiTaoWebView view) {
        return view.getMainWeb();
    }

    static String loaded(HaiTaoWebView view) {
        return shadowOf(web(view)).getLastLoadedUrl();
    }

    static WebJsListener js(HaiTaoWebView view) {
        return (WebJsListener) shadowOf(web(view)).getJavascriptInterface("SogouHaitao");
    }

    /** The page's script calling SogouHaitao.jumpTo(json). */
    static void jumpTo(HaiTaoWebView view, String json) {
        js(view).jumpTo(json);
        idle();
    }

    /** The page navigating to url: what the web view asks its client. */
    static boolean go(BaseActivity a, String url) {
        WebView w = web(a.getWebView());
        boolean handled = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
        return handled;
    }

    /** The page finishing its load at url, with that document title. */
    static void finished(BaseActivity a, String url, String title) {
        TitledWebView.title = title;
        WebView w = web(a.getWebView());
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether the activity started one of type (reading off all it started). */
    static boolean opened(Activity activity, Class<?> type) {
        boolean found = false;
        for (Intent i; (i = next(activity)) != null; ) {
            found |= type.getName().equals(target(i));
        }
        return found;
    }

    static String target(Intent intent) {
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** A pull down on the refresh layout, as the user drags; the main looper is left to the caller. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 0, 600, 0));
        // Robolectric draws no frames, so the spinner's animation never ends: end it as it would.
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            f.setAccessible(true);
            ((Animation.AnimationListener) f.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the network (type null: none connected) and sends the connectivity broadcast. */
    static void network(Integer type, int subtype) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = type != null && type == t;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    t, subtype, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (on || active == null) {
                active = info;
            }
        }
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The page's document title (Robolectric's web view reports its url as the title). */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        static String title;

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }
    }
}
