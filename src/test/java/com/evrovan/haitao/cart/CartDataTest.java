/*
 * Tests CartData directly: the tests build it with a null argument and assign cartList,
 * cartIdList, promotion, recommend and pay from JSON parsed by Gson, so no network is involved.
 * cart() builds a fixture whose id order differs from its product order. buildItems() copies each
 * id's quantity and matching promotions onto the products and fills groups, which is why the
 * selection tests call it before selecting. Further tests cover the id merge rule, totals derived
 * from cent strings, collecting and removing selected goods, Java serialization of CartInfo, and
 * the load-more row insertion of MultiTypeAdapter.
 */
package com.evrovan.haitao.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;

import com.evrovan.haitao.adapter.ItemType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.adapter.cart.CartData;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.CartInfo;
import com.evrovan.haitao.pojo.CartList;
import com.evrovan.haitao.pojo.CartRecommend;
import com.evrovan.haitao.pojo.Product;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.pojo.PromotionAll;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CartDataTest {
    /**
     * Gson.fromJson on a string reads leniently, which lets the fixtures use unquoted keys and
     * single quotes.
     */
    static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        UserSession.getInstance().logout();
    }

    static CartIdList ids(String json) {
        return GSON.fromJson(json, CartIdList.class);
    }

    /**
     * Joins the simple class names of the items, so a test can compare row kinds and their order
     * as one string.
     */
    static String names(List<ItemType> items) {
        return items.stream().map(i -> i.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }

    /** dsb: goods 1, 2 from supplier s1 and unavailable 3; blyd: goods 4 from s2 and unavailable 5. */
    static CartData cart() {
        CartData data = new CartData(null);
        data.cartList = GSON.fromJson("{__dsb:{alias:'D',list:[{goods_id:1,product_id:11,supplier_id:'s1',status:'1',quantity:1},"
                + "{goods_id:2,product_id:12,supplier_id:'s1',status:'1'},{goods_id:3,product_id:13,status:'0'}]},"
                + "__blyd:{alias:'B',list:[{goods_id:4,product_id:14,supplier_id:'s2',status:'1'},{goods_id:5,product_id:15,status:'0'}]}}", CartList.class);
        // The ids are listed as 1, 3, 2 while the products are 1, 2, 3, so quantities must be
        // matched by id and not by position.
        data.cartIdList = ids("{__dsbids:[{id:1,quantity:4},{id:3,quantity:2},{id:2,quantity:1}],__blydids:[{id:4,quantity:7},{id:5,quantity:1}]}");
        // Promotion id 12 matches product_id 12, which is goods 2; id 11 matches no __blyd
        // product.
        data.promotion = GSON.fromJson("{__dsb:[{id:12,list:[{name:'P'}]}],__blyd:[{id:11,list:[]}]}", PromotionAll.class);
        return data;
    }

    @Test
    public void mergeTakesFirstThenSecondRaisingRepeatedIdsByOneUpToTen() {
        CartData data = new CartData(null);
        // Trace: the first list gives 5→3 and 6→10, and the repeated 5 becomes 4. From the second
        // list, 7 is new and keeps 1, the repeated 5 becomes 5, and 6 stays at the cap of 10. A
        // repeat always adds one, whatever its own quantity.
        assertEquals("{\"__dsbids\":[{\"id\":5,\"quantity\":5},{\"id\":6,\"quantity\":10},{\"id\":7,\"quantity\":1}],\"__blydids\":[{\"id\":8,\"quantity\":2}]}",
                data.mergeCartIds(ids("{__dsbids:[{id:5,quantity:3},{id:6,quantity:10},{id:5,quantity:1}]}"),
                        ids("{__dsbids:[{id:7,quantity:1},{id:5,quantity:4},{id:6,quantity:2}],__blydids:[{id:8,quantity:2}]}")).toString());
        // A null first list with an empty second list gives two empty lists rather than nulls.
        assertEquals("{\"__dsbids\":[],\"__blydids\":[]}", data.mergeCartIds(null, ids("{}")).toString());
    }

    @Test
    public void itemsGroupBySupplierWithUnavailableGoodsLastAndTakeQuantitiesAndPromotions() {
        CartData data = cart();
        data.recommend = GSON.fromJson("{list:[{title:'r1'},{title:'r2'}]}", CartRecommend.class);
        // As a guest the login prompt comes first. Supplier s1's two goods follow, then a divider,
        // then s2's goods. Goods 3 and 5 come last as unavailable rows before the clear item, and
        // there is one recommendation row per entry.
        assertEquals("LoginPromptDelegate GroupTitleItem CartProductDelegate CartProductDelegate DividerItem GroupTitleItem CartProductDelegate "
                + "UnavailableProductDelegate UnavailableProductDelegate ClearCartItem TipDelegate DividerItem LogoHaitaoDelegate "
                + "RecommendDelegate RecommendDelegate", names(data.buildItems()));
        List<Product> dsb = data.cartList.get__dsb().getList();
        // Goods 1 takes 4 from the ids instead of its own 1; goods 2 and 3 get 1 and 2.
        assertEquals("[4, 1, 2]", dsb.stream().map(Product::getQuantity).collect(Collectors.toList()).toString());
        assertEquals(7, data.cartList.get__blyd().getList().get(0).getQuantity());
        assertNull(dsb.get(0).getPromotionGroup());
        assertEquals("P", dsb.get(1).getPromotionGroup().getList().get(0).getName());
        assertEquals("多手帮 __dsb 博罗 __blyd", dsb.get(2).getPartner() + " " + dsb.get(2).getSource() + " "
                + data.groups.get(1).getPartner() + " " + data.cartList.get__blyd().getList().get(1).getSource());
        assertEquals(0, data.groups.get(2).getStatus());
        // The unavailable group holds the same Product objects as cartList, not copies.
        assertSame(data.cartList.get__blyd().getList().get(1), data.groups.get(2).getList().get(1));
        // The count includes the two unavailable goods, giving 5.
        assertEquals(5, data.countProducts());

        data.cartList = GSON.fromJson("{__blyd:{list:[{goods_id:5,status:'0'}]}}", CartList.class);
        // When only unavailable goods exist, the empty-cart row replaces the groups but the
        // unavailable rows are still shown.
        assertEquals("LoginPromptDelegate EmptyCartItem UnavailableProductDelegate ClearCartItem TipDelegate DividerItem LogoHaitaoDelegate "
                + "RecommendDelegate RecommendDelegate", names(data.buildItems()));
        CookieManager.getInstance().setCookie("https://shop.example", "haitao_userid=u1");
        data.cartList = null;
        data.recommend = null;
        // With the cookie set, the login prompt is gone; with no list and no recommendations, only
        // the empty row and LogoSendDelegate remain.
        assertEquals("EmptyCartItem LogoSendDelegate", names(data.buildItems()));
    }

    @Test
    public void totalsWeightAndPostageComeFromThePayTotalInCents() {
        CartData data = new CartData(null);
        // With no pay info, every value is zero and the weight reads 0.0g.
        assertEquals("0.0 0.0 0.0g 0.0", data.getTotalAmount() + " " + data.getPayAmount() + " " + data.getTotalWeight() + " " + data.getPostage());
        data.pay = GSON.fromJson("{__total:{total_fee:'9900',discount_amount:'1000',total_weight:'1000',international_postage:'2000',"
                + "pay_international_postage:'1',official_postage:'500',pay_official_postage:'0'}}", ProductPay.class);
        // Cents: 9900 gives 99.0 to pay, and adding the 10.0 discount gives 109.0. International
        // postage 2000 is paid (flag 1), giving 20.0, while official postage 500 is unpaid and
        // left out.
        assertEquals("109.0 99.0 1000.0g 20.0", data.getTotalAmount() + " " + data.getPayAmount() + " " + data.getTotalWeight() + " " + data.getPostage());
        data.pay.get__total().setTotal_weight("1500");
        data.pay.get__total().setPay_official_postage("1");
        data.pay.get__total().setPay_international_postage("0");
        // 1500 g is shown as 1.5kg, and now only the official 500 is paid, giving 5.0.
        assertEquals("1.5kg 5.0", data.getTotalWeight() + " " + data.getPostage());
    }

    @Test
    public void selectedGoodsAreCollectedCountedAndRemovedAndInvalidGoodsCleared() {
        CartData data = cart();
        data.buildItems();
        List<Product> dsb = data.cartList.get__dsb().getList();
        dsb.get(0).setSelect(true);
        dsb.get(0).setQuantity(6);
        data.cartList.get__blyd().getList().get(0).setSelect(true);
        // Selected quantities are summed: goods 1 at 6 plus goods 4 at 7 gives 13.
        assertEquals(13, data.getSelectedNum());
        data.syncCartNumbers();
        // syncCartNumbers copies product quantities back into cartIdList, so id 1 becomes 6.
        assertEquals(6, data.cartIdList.get__dsbids().get(0).getQuantity());
        // Ids are attached only to partners present in the given pay, so __blyd stays null even
        // though goods 4 is selected.
        ProductPay pay = data.attachGoodIds(data.collectGoodIds(), GSON.fromJson("{__dsb:{alias:'D'}}", ProductPay.class));
        assertEquals("[{\"goods_id\":1,\"quantity\":6}]", GSON.toJson(pay.get__dsb().getGoodIdList()));
        assertNull(pay.get__blyd());

        // One partner:goods_id; entry for each selected product.
        assertEquals("剁手帮:1;菠萝运动:4;", data.buildRemovalSummary());
        // Both the selected goods 1 and 4 and the unavailable goods 3 and 5 are removed, from the
        // ids and from the product lists alike.
        data.removeInvalidItems();
        assertEquals("{\"__dsbids\":[{\"id\":2,\"quantity\":1}],\"__blydids\":[]}", data.cartIdList.toString());
        assertEquals("[2]", dsb.stream().map(Product::getGoods_id).collect(Collectors.toList()).toString());
        assertEquals(0, data.cartList.get__blyd().getList().size());
    }

    @Test
    public void cartWithItsGoodsAndPromotionsSerializes() throws Exception {
        CartInfo info = new CartInfo();
        info.cartList = cart().cartList;
        info.promotion = cart().promotion;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        CartInfo copy = (CartInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy is compared with the original by its Gson JSON text.
        assertEquals(GSON.toJson(info), GSON.toJson(copy));
    }

    @Test
    public void loadMoreRowIsReportedWhereItIsAdded() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Setting the list as an activity's content attaches it, so adapter changes reach the
        // observer.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        MultiTypeAdapter<ItemType> adapter = new MultiTypeAdapter<>(true);
        list.setAdapter(adapter);
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        // Binding position 0 adds the load-more row, but the insertion is only reported after the
        // main looper is idled.
        adapter.onBindViewHolder(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), inserted);
        assertSame(adapter.loadMoreItem, adapter.getItem(0));
    }
}
