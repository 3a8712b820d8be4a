/*
 * Drives CartActivity and the settlement screens it opens under Robolectric, against the shop
 * server that AppTestSupport.shop() provides. Carts are seeded through the app's own
 * RetrofitClient, and results are read back with plain HTTP GETs. Each test seeds a server cart, a
 * device cart or both, then opens the screen with open() and acts through tap(). tap() clicks,
 * waits in idle() until both loading views are gone, and lays the RecyclerView out again so rows
 * can be found by their text. setUp pins the static device id so device-cart keys match between
 * the app and kv(). tearDown writes the seeded carts back because the server keeps them between
 * tests.
 */
package com.evrovan.haitao.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.CartActivity;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.activity.RedirectActivty;
import com.evrovan.haitao.activity.SepSettlementActivity;
import com.evrovan.haitao.activity.SettlementActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.network.NetworkSubscriber;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.util.Md5Utils;
import com.evrovan.haitao.util.MobileIdHelper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** J9-J13 run as a user runs them: CartActivity against the shop server replacement, guest and signed in. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    /**
     * User id shared by the session, the cookie, the seeded server cart and the cart query in
     * cartOnServer(), so all of them address the same cart.
     */
    static final String USER = "56327b116b0bc7dd";
    /**
     * Reassigned in the settlement test to whichever screen is current, so view() and text()
     * always read that screen.
     */
    Activity activity;
    /**
     * The cart screen's RecyclerView, set by open(); row(), texts() and idle() read only this
     * list.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Obtains the shop server before anything else runs; get() builds its URLs from the same
        // object's baseUrl.
        AppTestSupport.shop();
        // Every test starts as a guest; only signIn() makes a test signed in.
        UserSession.getInstance().logout();
        // A device id with capitals: the device cart is stored and read under the same key.
        Field id = MobileIdHelper.class.getDeclaredField("mobileId");
        // getDeclaredField finds the field whatever its access, and setAccessible is needed before
        // it can be written.
        id.setAccessible(true);
        // The target is null because mobileId is static; kv() reads it back through getMobileId()
        // in lower case.
        id.set(null, "A1B2C3D4-E5F6-4A7B-8C9D-0E1F2A3B4C5D");
    }

    /** Puts back the seeded user's saved cart and an empty device cart for the tests that follow. */
    @After
    public void tearDown() {
        UserSession.getInstance().logout();
        // Restores a server cart of 101×1 in __dsbids and 202×2 in __blydids, plus an empty device
        // cart, as the state the next test finds.
        seed("{\"__dsbids\":[{\"id\":101,\"quantity\":1}],\"__blydids\":[{\"id\":202,\"quantity\":2}]}", "{}");
    }

    /**
     * Sets both the session user and a haitao_userid cookie for the shop host, so code that reads
     * either source sees the same signed-in user.
     */
    static void signIn() {
        UserInfo user = new UserInfo();
        user.setUserid(USER);
        UserSession.getInstance().setUser(user);
        CookieManager.getInstance().setCookie("https://shop.example", "haitao_userid=" + USER);
    }

    /** Seeds the signed-in user's server cart (when given) and the device kv cart as the shop's pages would. */
    static void seed(String server, String kv) {
        // done[0] starts true when no server cart is given, so the wait below then depends only on
        // the kv save; done[1] always needs its answer.
        boolean[] done = {server == null, false};
        // Each subscriber flips only its own slot of done, so the two saves can finish in either
        // order.
        NetworkSubscriber<DataInfo<String>> s0 = subscriber(done, 0), s1 = subscriber(done, 1);
        if (server != null) {
            // The server cart is saved under USER, not under the session user, so this works even
            // while logged out.
            RetrofitClient.getInstance().saveCartIds(null, USER, new Gson().fromJson(server, CartIdList.class), s0);
        }
        // The device cart is written on every call, for guests and signed-in users alike.
        RetrofitClient.getInstance().storeKvValue(null, new Gson().fromJson(kv, CartIdList.class), s1);
        // idleUntil returns false if both flags are not set in time, which fails the test here
        // instead of letting it run on unseeded data.
        assertTrue(AppTestSupport.idleUntil(() -> done[0] && done[1]));
    }

    /**
     * onNext marks slot i as done; onError rethrows as an AssertionError rather than setting the
     * flag.
     */
    private static NetworkSubscriber<DataInfo<String>> subscriber(boolean[] done, int i) {
        return new NetworkSubscriber<DataInfo<String>>() {
            public void onNext(DataInfo<String> d) { done[i] = true; }
            public void onError(Throwable e) { throw new AssertionError(e); }
        };
    }

    /**
     * The Scanner's delimiter is the start-of-input anchor, so next() returns the whole body as
     * one token; an empty body would make next() throw.
     */
    static String get(String path) throws Exception {
        try (InputStream in = new URL(AppTestSupport.shop().baseUrl() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String cartOnServer() throws Exception {
        // Returns USER's saved cart as raw JSON text, which tests compare whole, including the
        // trailing code field.
        return get("htps/cart/goods?t=4&u=" + USER);
    }

    static String kv() throws Exception {
        // The key is the device id in lower case, and the token is the MD5, in UTF-8, of that key
        // followed by a fixed salt text.
        String k = MobileIdHelper.getMobileId().toLowerCase();
        return get("htps/kv/get?k=" + k + "&token=" + Md5Utils.md5(k + "YOUR_KV_SALT", "utf-8"));
    }

    /** Lets background saves finish until the server answers the expected text. */
    static void eventually(String expected, Callable<String> answer) throws Exception {
        // The lambda cannot throw checked exceptions, so failures are wrapped; the boolean result
        // is ignored because the assert below reports expected against actual on a timeout.
        AppTestSupport.idleUntil(() -> {
            try {
                return expected.equals(answer.call());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(expected, answer.call());
    }

    void open() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so clicks and layout work.
        activity = Robolectric.buildActivity(CartActivity.class).setup().visible().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits for the first load to finish before any test reads rows.
        idle();
    }

    /** Lets the app work until both loading views are gone, then lays the list out so every row exists. */
    void idle() {
        // Both the start-loading and the loading indicator must be GONE, so a click that starts a
        // fetch is waited out before rows are read.
        assertTrue(AppTestSupport.idleUntil(() -> view(R.id.iv_start_loading).getVisibility() == View.GONE
                && view(R.id.iv_loading).getVisibility() == View.GONE));
        // An exact 1080×30000 size makes the RecyclerView bind every row at once instead of one
        // screenful, because row() and texts() see only laid-out children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
    }

    /** The partner rows of the split settlement screen, laid out. */
    ListView companies() {
        ListView companies = (ListView) view(R.id.listview);
        // The same exact-size layout as idle() uses, so every partner row of the ListView exists
        // as a child.
        companies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        companies.layout(0, 0, 1080, 3000);
        return companies;
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    List<String> texts() {
        return AppTestSupport.visibleTexts(list);
    }

    /** The first row with the view id and a text view holding the text, shown or not (edit mode hides names), or null. */
    View row(String text, int id) {
        // Scans only children that exist after layout, which is why idle() lays out a tall list.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the id as well skips rows that share the text without the control. For
            // example, row("失效", R.id.tv_unavailable) picks the row that has tv_unavailable rather
            // than another row showing the same text.
            if (holds(list.getChildAt(i), text) && list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean holds(View view, String text) {
        // The whole text must match, not a substring, so a product name does not also match a
        // longer title that contains it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof check is in the loop condition, so leaf views skip the loop and fall
        // through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    void tap(String rowText, int id) {
        // If no row matches, row() returns null and this line throws NullPointerException, which
        // fails the test.
        row(rowText, id).findViewById(id).performClick();
        // Waits out any fetch the click started, such as pay info after a check box, before the
        // next assertion.
        idle();
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen and null once none are left; assertNull(started()) means nothing was
        // opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guestCartShowsDeviceIdsAsRows() {
        // Guest with device ids 102×2 and 104×1 under __dsbids and 201×1 under __blydids.
        seed(null, "{\"__dsbids\":[{\"id\":102,\"quantity\":2},{\"id\":104,\"quantity\":1}],\"__blydids\":[{\"id\":201,\"quantity\":1}]}");
        open();
        // Three ids give a count of 3, even though the quantities add up to 4, so the title counts
        // entries rather than pieces.
        assertEquals("购物车(3)", text(R.id.tv_name));
        assertEquals(View.VISIBLE, view(R.id.rl_bottom).getVisibility());
        List<String> shown = texts();
        // A guest sees the login prompt and button as the first two texts.
        assertEquals(Arrays.asList("登录后可同步购物车中的商品", "登录"), shown.subList(0, 2));
        int dm = shown.indexOf("德国DM"), us = shown.indexOf("美国运动仓"), gone = shown.indexOf("失效");
        // Both partner groups come before the group of unavailable goods.
        assertTrue(0 < dm && dm < us && us < gone);
        assertEquals(Arrays.asList("剁手帮", "Weleda 维蕾德金盏花护肤霜", "75ml", "第三方发货", "限时包邮", "¥68.00", "X2"),
                shown.subList(dm + 1, dm + 8));
        assertEquals(Arrays.asList("失效", "资生堂洗颜专科洗面奶 120g", "¥45.00", "清空失效商品"), shown.subList(gone, gone + 4));
        assertTrue(shown.get(gone + 4).startsWith("温馨提示"));
        assertEquals("—— 为你推荐 ——", shown.get(gone + 5));
        assertEquals(5, shown.subList(gone + 6, shown.size()).stream().filter(t -> t.equals("¥")).count());
        // Clearing the unavailable goods drops the title count from 3 to 2.
        tap("清空失效商品", R.id.tv_clear);
        assertEquals("购物车(2)", text(R.id.tv_name));

        assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
        tap("登录", R.id.btn_login);
        Intent login = started();
        assertEquals(FastLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives a LoginEvent whose source is the cart fragment's tag.
        assertEquals(CartFragment.TAG, ((LoginEvent) login.getSerializableExtra("event")).getFromWhere());
        tap(R.id.iv_back);
        // The back arrow finishes the cart screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInCartMergesServerAndDeviceIdsAndSavesThem() throws Exception {
        signIn();
        // The server holds 101×1 and 202×2, and the device holds 101×1 and 103×1, so 101 appears
        // on both sides.
        seed("{\"__dsbids\":[{\"id\":101,\"quantity\":1}],\"__blydids\":[{\"id\":202,\"quantity\":2}]}",
                "{\"__dsbids\":[{\"id\":101,\"quantity\":1},{\"id\":103,\"quantity\":1}]}");
        open();
        // The distinct ids 101, 103 and 202 give a count of 3.
        assertEquals("购物车(3)", text(R.id.tv_name));
        List<String> shown = texts();
        assertFalse(shown.contains("登录"));
        // Following CartDataTest's merge rule, the repeated 101 goes from 1 to 2, shown as X2 next
        // to its price.
        assertEquals("X2", shown.get(shown.indexOf("¥189.00") + 1));
        assertEquals("满200减20", shown.get(shown.indexOf("¥119.00") - 1));
        // The merged cart is saved back: 101 becomes 2, 103 is added after it, and 202 under
        // __blydids is kept.
        eventually("{\"__dsbids\":[{\"id\":101,\"quantity\":2},{\"id\":103,\"quantity\":1}],\"__blydids\":[{\"id\":202,\"quantity\":2}],\"code\":\"1\"}",
                CartActivityTest::cartOnServer);
        // Once merged, the device cart answers only the code field, with no ids left.
        eventually("{\"code\":\"1\"}", CartActivityTest::kv);
    }

    @Test
    public void recreatedScreenKeepsOneCartFragment() {
        ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class).setup();
        c.recreate();
        // Nulls are filtered because the support fragment manager's list can hold null slots.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
    }

    @Test
    public void emptyCartShowsPlaceholderAndHidesBottomBar() {
        seed(null, "{}");
        open();
        assertEquals("购物车(0)", text(R.id.tv_name));
        assertEquals(View.GONE, view(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_edit).getVisibility());
        assertEquals(Arrays.asList("登录后可同步购物车中的商品", "登录", "购物车还是空的", "快去挑选喜欢的商品吧", "正品保障 · 海外直邮", "—— 为你推荐 ——"),
                texts().subList(0, 6));
        // Tapping Edit on an empty cart only shows a toast; the label stays 编辑, so edit mode is
        // never entered.
        tap(R.id.tv_edit);
        assertEquals("购物车为空!", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(R.id.tv_edit));
    }

    @Test
    public void selectingGoodsFetchesPayInfoAndShowsTotals() {
        // Device ids 103×2, 102×1 and 201×1, all as a guest.
        seed(null, "{\"__dsbids\":[{\"id\":103,\"quantity\":2},{\"id\":102,\"quantity\":1}],\"__blydids\":[{\"id\":201,\"quantity\":1}]}");
        open();
        assertEquals("¥0.00", text(R.id.tv_down_price));
        tap("花王 Merries 纸尿裤 L54片", R.id.iv_check);
        // Pay info for the Merries row gives a total of 283.00 and a discount of 20.00, so the pay
        // amount is 283.00 − 20.00 = 263.00.
        assertEquals("总额：¥283.00    优惠：¥20.00", text(R.id.tv_up_price));
        assertEquals(View.VISIBLE, view(R.id.tv_up_price).getVisibility());
        assertEquals("¥263.00", text(R.id.tv_down_price));
        // A weight above 1000 g is shown in kg, in line with CartDataTest, where 1500 g is shown
        // as 1.5kg.
        assertEquals("2.8kg  运费¥45.00", text(R.id.tv_pakeger));
        tap("花王 Merries 纸尿裤 L54片", R.id.iv_check);
        assertEquals("¥0.00", text(R.id.tv_down_price));
        // Deselecting the only selected row resets the totals to zero.
        assertEquals("0.0g  运费¥0.00", text(R.id.tv_pakeger));

        // The group check box selects all of that group's goods; without a discount the up-price
        // line is hidden.
        tap("美国运动仓", R.id.iv_check);
        assertEquals(View.GONE, view(R.id.tv_up_price).getVisibility());
        assertEquals("¥670.28", text(R.id.tv_down_price));
        assertEquals("900.0g  运费¥0.00", text(R.id.tv_pakeger));
        // Select-all stays unchecked while the other group's goods are unselected.
        assertFalse(((CheckBox) view(R.id.iv_all_check)).isChecked());

        tap(R.id.iv_all_check);
        // Pay with everything selected is 1021.28 − 20.00 = 1001.28.
        assertEquals("总额：¥1021.28    优惠：¥20.00", text(R.id.tv_up_price));
        assertEquals("¥1001.28", text(R.id.tv_down_price));
        assertEquals("3.85kg  运费¥45.00", text(R.id.tv_pakeger));
        tap(R.id.iv_all_check);
        assertEquals("¥0.00", text(R.id.tv_down_price));
        // The zero weight after clearing select-all is pinned as 0.00g, while deselecting a single
        // row gives 0.0g.
        assertEquals("0.00g  运费¥0.00", text(R.id.tv_pakeger));

        // Selecting every product one by one checks select-all, which fetches the same totals.
        tap("花王 Merries 纸尿裤 L54片", R.id.iv_check);
        tap("Weleda 维蕾德金盏花护肤霜", R.id.iv_check);
        tap("Nike Air Zoom Pegasus 跑鞋", R.id.iv_check);
        // Select-all turns itself on once every product is checked.
        assertTrue(((CheckBox) view(R.id.iv_all_check)).isChecked());
        assertEquals("¥1001.28", text(R.id.tv_down_price));
    }

    @Test
    public void editingKeepsQuantitiesInRangeDeletesRowsAndSavesOnDone() throws Exception {
        signIn();
        // The server cart holds 101×9, 104×1 and 202×2.
        seed("{\"__dsbids\":[{\"id\":101,\"quantity\":9},{\"id\":104,\"quantity\":1}],\"__blydids\":[{\"id\":202,\"quantity\":2}]}", "{}");
        open();
        tap(R.id.tv_edit);
        assertEquals("完成", text(R.id.tv_edit));
        assertEquals("删除", text(R.id.tv_action));
        // In edit mode the action reads 删除 and the pay price is hidden.
        assertEquals(View.GONE, view(R.id.tv_down_price).getVisibility());
        String milk = "Aptamil 爱他美婴儿奶粉 1段 800g", vc = "Swisse 维生素C泡腾片 60片";
        tap(milk, R.id.iv_add);
        // One plus takes 9 to 10, which is the maximum; the next plus only shows the limit toast.
        assertEquals("10", num(milk));
        tap(milk, R.id.iv_add);
        assertEquals("单件商品最多购买10件", ShadowToast.getTextOfLatestToast());
        assertEquals("10", num(milk));
        // Tapping the number opens a dialog that is prefilled with the current quantity.
        tap(milk, R.id.tv_product_num);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_num);
        assertEquals("10", input.getText().toString());
        // The toast history is cleared so the check after "25" sees only that entry's toast.
        ShadowToast.reset();
        // Each entry is tried in turn. "0" and "x" leave the dialog open. "25" closes it with the
        // limit toast and keeps 10. "3" closes it and applies the quantity. The typed text is the
        // assertion message.
        for (String typed : new String[] {"0", "x", "25", "3"}) {
            input.setText(typed);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals(typed, typed.equals("3") || typed.equals("25"), !dialog.isShowing());
            if (typed.equals("25")) {
                assertEquals("单件商品最多购买10件", ShadowToast.getTextOfLatestToast());
                assertEquals("10", num(milk));
                // "25" closed the dialog, so it is opened again for the last entry.
                tap(milk, R.id.tv_product_num);
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                input = (EditText) dialog.findViewById(R.id.et_num);
            }
        }
        assertEquals("3", num(milk));

        tap(vc, R.id.iv_check);
        // Deleting in edit mode removes the checked vitamin row, and the count goes from 3 to 2.
        tap(R.id.tv_action);
        assertNull(row(vc, R.id.iv_check));
        assertEquals("购物车(2)", text(R.id.tv_name));
        assertEquals("3", num(milk));
        // Minus takes the milk from 3 to 2.
        tap(milk, R.id.iv_min);
        tap("清空失效商品", R.id.tv_clear);
        assertNull(row("失效", R.id.tv_unavailable));
        // After the unavailable goods are cleared, the screen is still in edit mode.
        assertEquals(View.VISIBLE, row(milk, R.id.rl_edit).findViewById(R.id.rl_edit).getVisibility());
        assertEquals("2", num(milk));
        // Done leaves edit mode; the action goes back to 结算 and the cart is saved.
        tap(R.id.tv_edit);
        assertEquals("结算", text(R.id.tv_action));
        assertEquals("购物车(1)", text(R.id.tv_name));
        assertEquals("X2", texts().get(texts().indexOf("¥189.00") + 1));
        // The server ends with only 101×2 and an empty __blydids list.
        eventually("{\"__dsbids\":[{\"id\":101,\"quantity\":2}],\"__blydids\":[],\"code\":\"1\"}", CartActivityTest::cartOnServer);
    }

    @Test
    public void settlingBothPartnersOpensSplitScreenThenBreakdownThenSubmitPage() throws Exception {
        signIn();
        seed("{\"__dsbids\":[{\"id\":101,\"quantity\":1}],\"__blydids\":[{\"id\":202,\"quantity\":2}]}", "{}");
        open();
        tap(R.id.iv_all_check);
        // With goods from both partners selected, settling opens the split screen.
        tap(R.id.tv_action);
        Intent split = started();
        assertEquals(SepSettlementActivity.class.getName(), split.getComponent().getClassName());
        // Robolectric does not launch started intents itself, so the split screen is built from
        // the intent the cart started.
        activity = Robolectric.buildActivity(SepSettlementActivity.class, split).setup().visible().get();
        ListView companies = companies();
        // Each partner gets its own row with its total, a 明细 link and a pay button.
        assertEquals(Arrays.asList("剁手帮(共1件商品)", "合计：", "¥219.00", "明细", "去结算",
                "菠萝运动(共1件商品)", "合计：", "¥186.80", "明细", "去结算"), AppTestSupport.visibleTexts(companies));
        // Child 1 is the second partner; its ll_down view opens that partner's breakdown.
        companies.getChildAt(1).findViewById(R.id.ll_down).performClick();
        Intent breakdown = started();
        // Kept so the test can check that the split screen also finishes after payment.
        Activity splitScreen = activity;
        activity = Robolectric.buildActivity(SettlementActivity.class, breakdown).setup().visible().get();
        // Goods 158.00 + postage 10.00 + international postage 0.00 + tax 18.80 − coupon 0.00 =
        // 186.80, which matches the split screen's total.
        assertEquals(Arrays.asList("¥158.00", "¥10.00", "¥0.00", "¥18.80", "-¥0.00", "¥186.80"), Arrays.asList(
                text(R.id.tv_product_price), text(R.id.tv_office_send), text(R.id.tv_inter_send), text(R.id.tv_tax), text(R.id.tv_coupon), text(R.id.tv_price)));
        // International postage is struck through, while tax is not.
        assertTrue((((TextView) view(R.id.tv_inter_send)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0, ((TextView) view(R.id.tv_tax)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        view(R.id.tv_pay).performClick();
        // q is id-quantity (202-2), and source is the partner key.
        assertEquals("https://shopping.example/haitao2/h5/release/submit.html?head=1&q=202-2&source=__blyd", started().getStringExtra("url"));
        assertTrue(activity.isFinishing());
        // The split screen finishes later than the breakdown, so the test waits for it.
        AppTestSupport.idleUntil(splitScreen::isFinishing);
        assertTrue(splitScreen.isFinishing());

        // The same split intent is reused to pay the first partner directly from its row.
        activity = Robolectric.buildActivity(SepSettlementActivity.class, split).setup().visible().get();
        companies().getChildAt(0).findViewById(R.id.tv_pay).performClick();
        Intent page = started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/store/h5/release/submit.html?head=1&q=101-1&source=__dsb", page.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settleChecksLoginCountSelectionThenOpensOnePartnersSubmitPage() {
        seed(null, "{\"__dsbids\":[{\"id\":101,\"quantity\":1}]}");
        open();
        tap(R.id.iv_all_check);
        tap(R.id.tv_action);
        // A guest settling is sent to the login screen first.
        assertEquals(FastLoginActivity.class.getName(), started().getComponent().getClassName());

        signIn();
        // Signed in, the server cart is 101×10 and 202×1, and the device cart is empty.
        seed("{\"__dsbids\":[{\"id\":101,\"quantity\":10}],\"__blydids\":[{\"id\":202,\"quantity\":1}]}", "{}");
        open();
        tap(R.id.tv_action);
        // Settling with nothing selected is refused with a toast.
        assertEquals("没有选中的商品！", ShadowToast.getTextOfLatestToast());
        row("澳洲药房", R.id.iv_check).findViewById(R.id.iv_check).performClick();
        // The click comes without waiting for the app to work, and it opens nothing and adds no
        // toast beyond the one already shown.
        view(R.id.tv_action).performClick();
        assertNull(started());
        assertEquals(1, ShadowToast.shownToastCount());
        idle();
        tap(R.id.iv_all_check);
        tap(R.id.tv_action);
        // With every group selected, settling is refused with the per-item maximum toast and
        // nothing opens.
        assertEquals("单件商品最多购买10件", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // After the 澳洲药房 group is unchecked, only 101×10 is left, and settling opens its submit
        // page.
        tap("澳洲药房", R.id.iv_check);
        tap(R.id.tv_action);
        Intent page = started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/haitao2/h5/release/submit.html?head=1&q=101-10&source=__dsb", page.getStringExtra("url"));
    }

    @Test
    public void productRowOpensDetailPageAndRecommendationOpensRedirect() throws Exception {
        seed(null, "{\"__blydids\":[{\"id\":201,\"quantity\":1}]}");
        open();
        tap("Nike Air Zoom Pegasus 跑鞋", R.id.rl_item);
        Intent detail = started();
        assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
        // The detail url carries id 2001 rather than the cart id 201, together with the partner
        // source.
        assertEquals("http://shop.example/haitao2/h5/release/detail.html?p_r=partner&p_k=wap_cart&id=2001&source=__blyd", detail.getStringExtra("url"));

        tap("Swisse 维生素C泡腾片 60片", R.id.iv_recommend);
        Intent redirect = started();
        assertEquals(RedirectActivty.class.getName(), redirect.getComponent().getClassName());
        // A recommendation opens the redirect screen, with the detail url URL-encoded into its url
        // parameter.
        assertEquals("https://shop.example/haitao2/app/redirect.html?url="
                + URLEncoder.encode("https://shop.example/haitao2/h5/release/detail.html?id=2002&source=__blyd", "utf-8"), redirect.getStringExtra("url"));

        tap(R.id.tv_edit);
        // In edit mode, tapping a product row opens nothing.
        tap("Nike Air Zoom Pegasus 跑鞋", R.id.rl_item);
        assertNull(started());
    }

    /**
     * Reads the quantity text from the row that holds the name and a tv_product_num view.
     */
    String num(String name) {
        return ((TextView) row(name, R.id.tv_product_num).findViewById(R.id.tv_product_num)).getText().toString();
    }
}
