/*
 * Exercises the pop-ad flow. The home screen reads the shop server's screen config and opens
 * PopActivity with a PopRecord, and PopDisplayHelper keeps one record per screen id and login
 * status in DbManager, holding the show count, the clicked flag and the last show time. Some tests
 * drive HomeActivity and PopActivity through Robolectric. Others call showPopIfNeeded directly
 * with hand-built ConfigData, then read records back with record and rewind them with age. Status
 * "0" is the signed-out record and "1" the signed-in one, and logIn switches between them by
 * setting a cookie.
 */
package com.evrovan.haitao.pop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Surface;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.PopActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.db.DbManager;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.PopRecord;
import com.evrovan.haitao.util.PopDisplayHelper;
import com.evrovan.haitao.util.ScreenUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;

import example.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PopAdTest {
    /**
     * Screen id of the config the shop server serves, under which startHome's records are stored.
     */
    static final String SCREEN = "pop-2024-spring";
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        // The returned ShopServer is the one whose config the home screen loads; homeOffersPop…
        // edits that object through reflection.
        AppTestSupport.shop();
    }

    @After
    public void tearDown() {
        // logIn leaves the session signed in, so each test logs out to keep the next one starting
        // signed out.
        UserSession.getInstance().logout();
    }

    /** Starts the home screen and returns the pop it opens from the served config, or null. */
    static Intent startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The two-second deadline lets idleUntil stop when no pop is ever started, so a null
        // result means the home screen opened nothing within that time.
        long end = System.currentTimeMillis() + 2000;
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        return shadowOf(home).getNextStartedActivity();
    }

    static PopRecord record(String id, String status) {
        // Returns the first record of the screen whose login status matches, or null when no such
        // record exists.
        for (PopRecord r : DbManager.getInstance().selectRecord(id)) {
            if (status.equals(r.getLoginStatus())) {
                return r;
            }
        }
        return null;
    }

    static void logIn() {
        // A haitao_userid cookie on the shop domain is enough for the pop rule to use the
        // signed-in record "1" and the login url.
        CookieManager.getInstance().setCookie("https://shop.example", "haitao_userid=u1");
    }

    @Test
    public void popFromConfigClosesOrOpensPageAndNeverReturnsAfterClick() {
        Intent pop = startHome();
        assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
        PopRecord shown = (PopRecord) pop.getSerializableExtra("data");
        assertEquals("https://shop.example/haitao2/h5/act/new-user.html", shown.getUrl());
        // The first show counts on the signed-out record only; the signed-in record already
        // exists, but with zero shows.
        assertEquals(1, record(SCREEN, "0").getHasShowCout());
        assertEquals(0, record(SCREEN, "1").getHasShowCout());

        // Built from the same intent twice: the first copy is closed, and the second is tapped.
        PopActivity closed = Robolectric.buildActivity(PopActivity.class, pop).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());

        PopActivity a = Robolectric.buildActivity(PopActivity.class, pop).setup().get();
        ImageView pic = (ImageView) a.findViewById(R.id.iv_pic);
        assertTrue(AppTestSupport.idleUntil(() -> pic.getDrawable() != null));
        // The picture width is 80% of the short side, cut down to an int; for example, a short
        // side of 1080 gives 864.
        assertEquals((int) (ScreenUtils.getShortSide() * 0.8), pic.getLayoutParams().width);
        pic.performClick();
        // Tapping the picture opens the pop's url in WebActivity, finishes the pop and marks the
        // record clicked.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(shown.getUrl(), web.getStringExtra("url"));
        assertTrue(a.isFinishing());
        assertEquals(1, record(SCREEN, "0").getClicked());

        // Once the pop has been clicked, the home screen stops offering it.
        assertNull(startHome());
    }

    @Test
    public void popPictureTakesFourFifthsOfTheShortSideOnARotatedScreen() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A 1920 × 1080 screen turned 90 degrees still has a short side of 1080, so 1080 × 0.8 =
        // 864.
        display.setWidth(1920);
        display.setHeight(1080);
        display.setRotation(Surface.ROTATION_90);
        PopActivity a = Robolectric.buildActivity(PopActivity.class, startHome()).setup().get();
        ImageView pic = (ImageView) a.findViewById(R.id.iv_pic);
        assertTrue(AppTestSupport.idleUntil(() -> pic.getDrawable() != null));
        assertEquals(864, pic.getLayoutParams().width);
    }

    @Test
    public void homeOffersPopOnlyWhenUrlForSessionIsSet() throws Exception {
        // The private config field of ShopServer is the live JSON it serves, so changing it
        // changes the next response.
        Field field = ShopServer.class.getDeclaredField("config");
        field.setAccessible(true);
        JsonObject logout = ((JsonObject) field.get(AppTestSupport.shop())).getAsJsonObject("screen").getAsJsonObject("logout");
        JsonElement url = logout.get("url");
        // Blanks only the signed-out url; the original element is put back in finally so later
        // tests get the normal config.
        logout.addProperty("url", "");
        try {
            assertNull(startHome());
            // With no url to show, the rule stores no record either.
            assertTrue(DbManager.getInstance().selectRecord(SCREEN).isEmpty());
            logIn();
            Intent pop = startHome();
            assertEquals("https://shop.example/haitao2/h5/act/member-week.html", ((PopRecord) pop.getSerializableExtra("data")).getUrl());
            // After logIn, the signed-in url is served and counted on record "1".
            assertEquals(1, record(SCREEN, "1").getHasShowCout());
        } finally {
            logout.add("url", url);
        }
    }

    /**
     * Both sessions share one count, but the urls differ ("L" when signed in, "O" when signed
     * out), so the url returned by show tells which branch ran. The count is a string, so a value
     * that is not a number can be passed.
     */
    static ConfigData config(String id, String count) {
        return new Gson().fromJson("{screen:{id:'" + id + "',login:{url:'L',imgurl:'i',count:'" + count
                + "'},logout:{url:'O',imgurl:'i',count:'" + count + "'}},k:'k'}", ConfigData.class);
    }

    /** Runs the rule once and returns the url of the pop it opened, or null. */
    static String show(Activity context, ConfigData config) {
        PopDisplayHelper.showPopIfNeeded(context, config);
        // Whatever the rule started on the context is taken off the queue, so the next call starts
        // with an empty queue.
        Intent pop = shadowOf(context).getNextStartedActivity();
        return pop == null ? null : ((PopRecord) pop.getSerializableExtra("data")).getUrl();
    }

    static void age(String id, String status, long ms, int count, int clicked) {
        // Rewrites a stored record as if it was last shown ms ago, with the given count and
        // clicked flag, so the next show call decides from these values.
        PopRecord r = record(id, status);
        r.setLastShowTime(System.currentTimeMillis() - ms);
        r.setHasShowCout(count);
        r.setClicked(clicked);
        DbManager.getInstance().updatePopRecord(r);
    }

    @Test
    public void ruleFirstTimeCountGapClickAndSession() {
        Activity c = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigData two = config("s1", "2");
        assertEquals("O", show(c, two));
        assertEquals("O", show(c, two));
        // With a count of "2", the third call in a row shows nothing.
        assertNull(show(c, two));
        assertEquals(2, record("s1", "0").getHasShowCout());
        age("s1", "0", DAY, 2, 0);
        // One day after the limit was reached, the pop still stays hidden.
        assertNull(show(c, two));
        age("s1", "0", 2 * DAY, 2, 0);
        // After two days it shows again, and the count starts over at 1.
        assertEquals("O", show(c, two));
        assertEquals(1, record("s1", "0").getHasShowCout());
        age("s1", "0", 30 * DAY, 0, 1);
        // A clicked record blocks the pop, even after 30 days with a count of 0.
        assertNull(show(c, two));

        logIn();
        // Signed in, the signed-in record is used; the click stays stored on the signed-out
        // record.
        assertEquals("L", show(c, two));
        assertEquals(1, record("s1", "1").getHasShowCout());
        assertEquals(1, record("s1", "0").getClicked());

        // A new screen id replaces the old one's records: s1 has none left, and s2 has one record
        // per login status.
        assertEquals("L", show(c, config("s2", "2")));
        assertTrue(DbManager.getInstance().selectRecord("s1").isEmpty());
        assertEquals(2, DbManager.getInstance().selectRecord("s2").size());
    }

    @Test
    public void ruleBadCountOrNoScreenIdShowsNothingMore() {
        Activity c = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigData bad = config("s3", "many");
        // A count that is not a number allows one show and then nothing more.
        assertEquals("O", show(c, bad));
        assertNull(show(c, bad));
        assertEquals(1, record("s3", "0").getHasShowCout());
        // An empty screen id shows nothing and stores no record.
        assertNull(show(c, config("", "2")));
        assertTrue(DbManager.getInstance().selectRecord("").isEmpty());
    }
}
