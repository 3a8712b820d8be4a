/*
 * Turns the cart responses (per-partner product lists, cart ids, promotions, payment totals and
 * recommendations) into an ordered list of rows for the cart screen, and keeps the cart
 * bookkeeping in step with it. buildItems calls buildGroups, which splits each partner's products
 * into supplier groups plus one shared status-0 group placed last, then attaches promotions and
 * quantities to every product. The result is stored in groups. collectGoodIds, buildRemovalSummary
 * and removeInvalidItems read that field, so they act on whatever the last buildItems call
 * produced. The amount getters read pay's totals as numeric strings and divide them by 100.
 */
package com.evrovan.haitao.adapter.cart;

import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.ItemType;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.CartList;
import com.evrovan.haitao.pojo.CartRecommend;
import com.evrovan.haitao.pojo.CompanyInfo;
import com.evrovan.haitao.pojo.CompanyProduct;
import com.evrovan.haitao.pojo.GoodId;
import com.evrovan.haitao.pojo.GoodIdList;
import com.evrovan.haitao.pojo.MyGroup;
import com.evrovan.haitao.pojo.Product;
import com.evrovan.haitao.pojo.ProductId;
import com.evrovan.haitao.pojo.ProductIdList;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.pojo.PromotionAll;
import com.evrovan.haitao.pojo.PromotionGroup;
import com.evrovan.haitao.pojo.RecommendGoods;
import com.evrovan.haitao.pojo.TotalInfo;
import com.evrovan.haitao.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartData {

    private static final String TAG = CartData.class.getSimpleName();

    /**
     * Per-partner product lists from the cart response; while null, buildItems shows the
     * empty-cart row and the counters return 0.
     */
    public CartList cartList;

    /**
     * Payment totals read by the amount, weight and postage getters; amounts and postage are
     * divided by 100, weight is not.
     */
    public ProductPay pay;

    /**
     * Cart id entries whose quantities are copied onto products in buildGroups; the removal
     * methods require it to be set whenever groups is non-empty.
     */
    public CartIdList cartIdList;

    public CartRecommend recommend;

    /**
     * Promotion groups per partner, matched to products by product id during buildGroups.
     */
    public PromotionAll promotion;

    /**
     * Result of the last buildGroups run inside buildItems; while it is null, collectGoodIds
     * returns empty lists and the removal methods skip their work.
     */
    public List<MyGroup> groups;

    /**
     * Fragment handed to every row that calls back, for example through reloadItems or
     * refreshSummary.
     */
    public CartFragment callback;

    public CartData(CartFragment callback) {
        this.callback = callback;
    }

    /**
     * Rows come in a fixed order: login prompt, empty-cart row, supplier groups with their
     * products, unavailable products with a clear row, tip or logo, then recommendations. It also
     * rebuilds groups as a side effect, and the other methods depend on that.
     */
    public List<ItemType> buildItems() {
        List<ItemType> items = new ArrayList<>();
        // 购物车头部有没有登录提示
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginPromptDelegate loginPromptItem = new LoginPromptDelegate(callback);
            items.add(loginPromptItem);
        }
        // The empty-cart row appears when there is no cartList, or when no product in either
        // partner list has status "1", even if status-0 products exist.
        if (cartList != null) {
            if (countSelected() == 0) {
                EmptyCartItem emptyCartItem = new EmptyCartItem();
                items.add(emptyCartItem);
            }
        } else {
            EmptyCartItem emptyCartItem = new EmptyCartItem();
            items.add(emptyCartItem);
        }
        // 构建购物车orders结构
        groups = buildGroups();
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            MyGroup group = groups.get(groupIndex);
            // 有效购物车商品
            if (group.getStatus() == 1) {
                GroupTitleItem groupTitleItem = new GroupTitleItem(group, callback);
                items.add(groupTitleItem);
                List<Product> products = group.getList();
                if (CollectionUtils.isNotEmpty(products)) {
                    for (int productIndex = 0; productIndex < products.size(); productIndex++) {
                        Product product = products.get(productIndex);
                        CartProductDelegate item;
                        // buildGroups always appends the status-0 group last, so index size-2 is
                        // the last supplier group, and only its final product gets true. For
                        // example, with groups [A, B, temp] only B's last product is flagged; with
                        // no supplier groups, size-2 is -1 and never matches.
                        if (groupIndex == groups.size() - 2) {
                            if (productIndex == products.size() - 1) {
                                item = new CartProductDelegate(product, callback, true);
                            } else {
                                item = new CartProductDelegate(product, callback, false);
                            }
                        } else {
                            item = new CartProductDelegate(product, callback, false);
                        }
                        items.add(item);
                    }
                }
            } else {
                // 无效购物车商品
                List<Product> products = group.getList();
                if (CollectionUtils.isNotEmpty(products)) {
                    for (int productIndex = 0; productIndex < products.size(); productIndex++) {
                        Product product = products.get(productIndex);
                        UnavailableProductDelegate item;
                        // The status-0 group always sits at size-1, so its last product is the one
                        // flagged true.
                        if (groupIndex == groups.size() - 1) {
                            if (productIndex == products.size() - 1) {
                                item = new UnavailableProductDelegate(product, callback, true);
                            } else {
                                item = new UnavailableProductDelegate(product, callback, false);
                            }
                        } else {
                            item = new UnavailableProductDelegate(product, callback, false);
                        }
                        items.add(item);
                    }
                    // The clear row follows the unavailable products only when that group has at
                    // least one product.
                    ClearCartItem clearCartItem = new ClearCartItem(callback);
                    items.add(clearCartItem);
                }
            }
            // 添加分割线
            if (group.getStatus() == 1 && groupIndex != groups.size() - 2) {
                DividerItem dividerItem = new DividerItem();
                items.add(dividerItem);
            }
        }
        // 有商品就显示提示模块，否则显示logo
        if (countProducts() > 0) {
            TipDelegate tipItem = new TipDelegate();
            items.add(tipItem);
            DividerItem dividerItem = new DividerItem();
            items.add(dividerItem);
        } else {
            LogoSendDelegate logoItem = new LogoSendDelegate();
            items.add(logoItem);
        }
        // 有没有推荐模块
        if (recommend != null) {
            List<RecommendGoods> recommends = recommend.getList();
            if (recommends != null && recommends.size() > 0) {
                LogoHaitaoDelegate logoHaitaoItem = new LogoHaitaoDelegate();
                items.add(logoHaitaoItem);
                for (RecommendGoods recommendGoods : recommends) {
                    RecommendDelegate recommendItem = new RecommendDelegate(recommendGoods, callback);
                    items.add(recommendItem);
                }
            }
        }
        return items;
    }

    /**
     * dsb groups come before blyd groups. The shared status-0 group, which collects unavailable
     * products from both partners, is always the last element, even when it is empty.
     */
    private List<MyGroup> buildGroups() {
        List<MyGroup> orders = new ArrayList<>();
        MyGroup tempGroup = new MyGroup();
        tempGroup.setList(new ArrayList<>());
        // status == 0 临时订单
        tempGroup.setStatus(0);
        if (cartList != null) {
            CompanyProduct dsb = cartList.get__dsb();
            if (dsb != null) {
                List<MyGroup> groups = groupProducts(dsb, HaiTaoApp.getInstance().getString(R.string.partner_dsb), "__dsb", tempGroup);
                if (CollectionUtils.isNotEmpty(groups)) {
                    orders.addAll(groups);
                }
            }
            CompanyProduct blyd = cartList.get__blyd();
            if (blyd != null) {
                List<MyGroup> groups = groupProducts(blyd, HaiTaoApp.getInstance().getString(R.string.partner_blyd), "__blyd", tempGroup);
                if (CollectionUtils.isNotEmpty(groups)) {
                    orders.addAll(groups);
                }
            }
        }
        // 添加临时订单
        orders.add(tempGroup);

        // Promotions and quantities are applied after all groups exist, so the status-0 group's
        // products receive them too.
        for (MyGroup group : orders) {
            applyPromotions(group);
            applyCartIds(group);
        }

        return orders;
    }

    /**
     * Products with status "0" go to the shared tempGroup; any other status lands in a group keyed
     * by supplier id. The returned groups follow HashMap iteration order, not the order of the
     * input list.
     */
    private List<MyGroup> groupProducts(CompanyProduct data, String partner, String source, MyGroup tempGroup) {
        HashMap<String, MyGroup> supplierGroupMap = new HashMap<>();
        List<Product> products = data.getList();
        String alias = data.getAlias();
        if (CollectionUtils.isNotEmpty(products)) {
            for (Product product : products) {
                // Both paths stamp partner and source on the product, and applyPromotions,
                // applyCartIds and the removal methods later compare against them.
                if ("0".equals(product.getStatus())) {
                    product.setPartner(partner);
                    product.setSource(source);
                    tempGroup.getList().add(product);
                } else {
                    addToSupplierGroup(supplierGroupMap, product, partner, source, alias);
                }
            }
        }
        List<MyGroup> groups = new ArrayList<>();
        for (Map.Entry<String, MyGroup> entry : supplierGroupMap.entrySet()) {
            groups.add(entry.getValue());
        }
        return groups;
    }

    private void addToSupplierGroup(HashMap<String, MyGroup> supplierGroupMap, Product product, String partner, String source,
                                    String alias) {
        // The first product seen for a supplier provides the group's name and flag URL; later
        // products of that supplier are only appended. A null supplier id forms its own group,
        // since HashMap accepts a null key.
        MyGroup myGroup = supplierGroupMap.get(product.getSupplier_id());
        if (myGroup == null) {
            myGroup = new MyGroup();
            myGroup.setStatus(1);
            myGroup.setSupplierId(product.getSupplier_id());
            myGroup.setSupplierName(product.getSupplier_name());
            myGroup.setPartner(partner);
            myGroup.setAlias(alias);
            myGroup.setCountryUrl(product.getCountry_pic_url());
            myGroup.setList(new ArrayList<>());
            supplierGroupMap.put(product.getSupplier_id(), myGroup);
        }
        product.setPartner(partner);
        product.setSource(source);
        myGroup.getList().add(product);
    }

    /**
     * Partners are compared against the same string resources used in buildGroups; a product whose
     * partner matches neither gets no promotion.
     */
    private void applyPromotions(MyGroup myGroup) {
        if (promotion != null) {
            List<PromotionGroup> dsbList = promotion.get__dsb();
            List<PromotionGroup> blydList = promotion.get__blyd();
            List<Product> products = myGroup.getList();
            if (CollectionUtils.isNotEmpty(products)) {
                for (Product product : products) {
                    if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_dsb))) {
                        if (dsbList != null) {
                            applyPromotion(product, dsbList);
                        }
                    } else if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_blyd))) {
                        if (blydList != null) {
                            applyPromotion(product, blydList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Quantities from cartIdList overwrite each product's quantity; a product with no matching
     * entry keeps its own quantity.
     */
    private void applyCartIds(MyGroup myGroup) {
        if (cartIdList != null) {
            List<ProductId> dsbList = cartIdList.get__dsbids();
            List<ProductId> blydList = cartIdList.get__blydids();
            List<Product> products = myGroup.getList();
            if (CollectionUtils.isNotEmpty(products)) {
                for (Product product : products) {
                    if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_dsb))) {
                        if (dsbList != null) {
                            applyQuantities(product, dsbList);
                        }
                    } else if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_blyd))) {
                        if (blydList != null) {
                            applyQuantities(product, blydList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first entry with the same goods id is applied, so later duplicates of that id are
     * ignored.
     */
    private void applyQuantities(Product product, List<ProductId> productIds) {
        for (ProductId productId : productIds) {
            if (product.getGoods_id() == productId.getId()) {
                product.setQuantity(productId.getQuantity());
                break;
            }
        }
    }

    /**
     * Matches on product id, unlike applyQuantities, which matches on goods id; the first matching
     * group wins.
     */
    private void applyPromotion(Product product, List<PromotionGroup> promotionGroups) {
        for (PromotionGroup promotionGroup : promotionGroups) {
            if (product.getProduct_id() == promotionGroup.getId()) {
                product.setPromotionGroup(promotionGroup);
                break;
            }
        }
    }

    /**
     * Sums the sizes of both partner lists without looking at status; for example, 3 dsb and 2
     * blyd products give 5.
     */
    public int countProducts() {
        int count = 0;
        if (cartList != null) {
            CompanyProduct blyd = cartList.get__blyd();
            CompanyProduct dsb = cartList.get__dsb();

            if (blyd != null) {
                List<Product> list = blyd.getList();
                if (list != null) {
                    count += list.size();
                }
            }

            if (dsb != null) {
                List<Product> list = dsb.getList();
                if (list != null) {
                    count += list.size();
                }
            }
        }

        return count;
    }

    // 购物车里面status为1的商品数量
    private int countSelected() {
        int count = 0;
        if (cartList != null) {
            CompanyProduct blyd = cartList.get__blyd();
            CompanyProduct dsb = cartList.get__dsb();

            if (blyd != null) {
                List<Product> list = blyd.getList();
                if (list != null) {
                    for (Product product : list) {
                        // The constant is on the left, so a null status is simply not counted.
                        if ("1".equals(product.getStatus())) {
                            count++;
                        }
                    }
                }
            }

            if (dsb != null) {
                List<Product> list = dsb.getList();
                if (list != null) {
                    for (Product product : list) {
                        if ("1".equals(product.getStatus())) {
                            count++;
                        }
                    }
                }
            }

        }

        return count;
    }

    /**
     * Returns fresh per-partner lists holding the entries of first and then second, deduplicated
     * by id through addProductId; either argument may be null. The stored entries are the caller's
     * own objects, so merging a duplicate changes the quantity on the first object that was added.
     */
    public CartIdList mergeCartIds(CartIdList first, CartIdList second) {
        CartIdList cartIdList = new CartIdList();
        ArrayList<ProductId> dsbProductIds = new ArrayList<>();
        cartIdList.set__dsbids(dsbProductIds);
        ArrayList<ProductId> blydProductIds = new ArrayList<>();
        cartIdList.set__blydids(blydProductIds);
        if (first != null) {
            List<ProductId> __dsbids = first.get__dsbids();
            if (__dsbids != null && __dsbids.size() > 0) {
                for (ProductId productId : __dsbids) {
                    addProductId(dsbProductIds, productId);
                }
            }
            List<ProductId> __blydids = first.get__blydids();
            if (__blydids != null && __blydids.size() > 0) {
                for (ProductId productId : __blydids) {
                    addProductId(blydProductIds, productId);
                }
            }
        }
        if (second != null) {
            List<ProductId> __dsbids = second.get__dsbids();
            if (__dsbids != null && __dsbids.size() > 0) {
                for (ProductId productId : __dsbids) {
                    addProductId(dsbProductIds, productId);
                }
            }
            List<ProductId> __blydids = second.get__blydids();
            if (__blydids != null && __blydids.size() > 0) {
                for (ProductId productId : __blydids) {
                    addProductId(blydProductIds, productId);
                }
            }
        }
        return cartIdList;
    }

    /**
     * For a repeated id, the stored quantity rises by one rather than by the incoming quantity,
     * and stops at 10: a stored 3 becomes 4, and a stored 10 stays 10. A new id is appended.
     */
    private void addProductId(List<ProductId> container, ProductId productId) {
        boolean available = false;
        if (container.size() == 0) {
            // container里面没有数据直接添加
            container.add(productId);
        } else {
            for (ProductId pid : container) {
                // Each pass resets the flag and a match breaks out with it false, so it ends true
                // only when the loop finished without any match.
                available = false;
                if (productId.getId() == pid.getId()) {
                    int quantity = pid.getQuantity() + 1;
                    pid.setQuantity(quantity <= 10 ? quantity : 10);
                    break;
                } else {
                    available = true;
                }
            }
            if (available) {
                container.add(productId);
            }
        }
    }

    /**
     * Collects product ids, not goods ids, per partner; a partner whose list is null or empty
     * leaves its field unset. cartList must not be null.
     */
    public ProductIdList toProductIdList(CartList cartList) {
        ProductIdList productIdList = new ProductIdList();
        CompanyProduct __dsb = cartList.get__dsb();
        CompanyProduct __blyd = cartList.get__blyd();
        if (__dsb != null) {
            List<Product> list = __dsb.getList();
            if (list != null && list.size() > 0) {
                List<Integer> goodIds = new ArrayList<>();
                for (Product product : list) {
                    goodIds.add(product.getProduct_id());
                }
                productIdList.set__dsbids(goodIds);
            }
        }
        if (__blyd != null) {
            List<Product> list = __blyd.getList();
            if (list != null && list.size() > 0) {
                List<Integer> goodIds = new ArrayList<>();
                for (Product product : list) {
                    goodIds.add(product.getProduct_id());
                }
                productIdList.set__blydids(goodIds);
            }
        }

        return productIdList;
    }

    /**
     * Adds the discount back to total_fee to get the pre-discount sum, then divides by 100:
     * "12000" and "500" give 125.0. Without pay or totals it returns 0.0; a null or non-numeric
     * string makes parseDouble throw.
     */
    public double getTotalAmount() {
        double num = 0.0;
        if (pay != null) {
            TotalInfo info = pay.get__total();
            if (info != null) {
                String totalFee = info.getTotal_fee();
                String discountAmount = info.getDiscount_amount();
                double total = Double.parseDouble(totalFee);
                double discount = Double.parseDouble(discountAmount);
                num = total + discount;
            }
        }

        return num / 100;
    }

    /**
     * Uses only total_fee divided by 100, so "12000" gives 120.0.
     */
    public double getPayAmount() {
        double num = 0.0;
        if (pay != null) {
            TotalInfo info = pay.get__total();
            if (info != null) {
                String totalFee = info.getTotal_fee();
                num = Double.parseDouble(totalFee);
            }
        }

        return num / 100;
    }

    /**
     * Weights above 1000 are divided by 1000 and shown in kg, so "1500" gives "1.5kg", while
     * exactly "1000" stays "1000.0g". The double is appended as it is, so whole numbers keep ".0",
     * and missing totals give "0.0g".
     */
    public String getTotalWeight() {
        double num = 0.0;
        String unit = "g";
        if (pay != null) {
            TotalInfo info = pay.get__total();
            if (info != null) {
                String totalWeight = info.getTotal_weight();
                num = Double.parseDouble(totalWeight);
                if (num > 1000.0) {
                    num = num / 1000.0;
                    unit = "kg";
                } else {
                    unit = "g";
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(num).append(unit);
        return stringBuilder.toString();
    }

    /**
     * Each postage is parsed and added only when its pay flag is "1": international "2000" with
     * flag "1" and official "800" with flag "0" give 20.0.
     */
    public double getPostage() {
        double num = 0.0;
        if (pay != null) {
            TotalInfo info = pay.get__total();
            if (info != null) {
                String internationalPostage = info.getInternational_postage();
                String officialPostage = info.getOfficial_postage();
                String payInternationalPostage = info.getPay_international_postage();
                String payOfficialPostage = info.getPay_official_postage();
                if ("1".equals(payInternationalPostage)) {
                    num = num + Double.parseDouble(internationalPostage);
                }
                if ("1".equals(payOfficialPostage)) {
                    num = num + Double.parseDouble(officialPostage);
                }
            }
        }

        return num / 100;
    }

    /**
     * Reads groups from the last buildItems and takes only selected products from supplier groups,
     * with goods id and current quantity, split by the group's partner. Both lists are always
     * non-null, and empty when nothing is selected.
     */
    public GoodIdList collectGoodIds() {
        GoodIdList goodIdList = new GoodIdList();
        List<GoodId> dsbList = new ArrayList<>();
        goodIdList.set__dsbids(dsbList);
        List<GoodId> blydList = new ArrayList<>();
        goodIdList.set__blydids(blydList);
        if (CollectionUtils.isNotEmpty(groups)) {
            for (MyGroup group : groups) {
                if (group.getStatus() == 1) {
                    if (group.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_dsb))) {
                        List<Product> list = group.getList();
                        for (Product product : list) {
                            if (product.isSelect()) {
                                GoodId goodId = new GoodId();
                                goodId.setGoods_id(product.getGoods_id());
                                goodId.setQuantity(product.getQuantity());
                                dsbList.add(goodId);
                            }
                        }
                    } else if (group.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_blyd))) {
                        List<Product> list = group.getList();
                        for (Product product : list) {
                            if (product.isSelect()) {
                                GoodId goodId = new GoodId();
                                goodId.setGoods_id(product.getGoods_id());
                                goodId.setQuantity(product.getQuantity());
                                blydList.add(goodId);
                            }
                        }
                    }
                }
            }
        }
        return goodIdList;
    }

    /**
     * Writes the lists onto the matching partner entries of data in place and returns that same
     * object; a partner missing from data is skipped.
     */
    public ProductPay attachGoodIds(GoodIdList goodIdList, ProductPay data) {
        CompanyInfo dsb = data.get__dsb();
        CompanyInfo blyd = data.get__blyd();

        if (dsb != null) {
            dsb.setGoodIdList(goodIdList.get__dsbids());
        }
        if (blyd != null) {
            blyd.setGoodIdList(goodIdList.get__blydids());
        }
        return data;
    }

    /**
     * Gathers the selected products of supplier groups, removes them from cartIdList and cartList,
     * and returns each non-empty partner's label followed by its goods ids, each ending in ";", as
     * in "label:101;102;". groups is not rebuilt here, so buildItems must run again to drop those
     * rows; an empty groups gives an empty string.
     */
    public String buildRemovalSummary() {

        StringBuilder summary = new StringBuilder();
        if (CollectionUtils.isNotEmpty(groups)) {
            List<Product> dsb = new ArrayList<>();
            List<Product> blyd = new ArrayList<>();
            for (MyGroup group : groups) {
                if (group.getStatus() == 1) {
                    List<Product> products = group.getList();
                    if (CollectionUtils.isNotEmpty(products)) {
                        for (Product product : products) {
                            if (product.isSelect()) {
                                if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_dsb))) {
                                    dsb.add(product);
                                } else if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_blyd))) {
                                    blyd.add(product);
                                }
                            }
                        }
                    }
                }
            }
            // 操作dsb和blyd里面的List<Product>,remove对应的id
            cartIdList.removeProductIdFromList(dsb, blyd);
            cartList.removeProductFromList(dsb, blyd);

            if (CollectionUtils.isNotEmpty(dsb)) {
                summary.append("剁手帮:");
                for (Product product : dsb) {
                    summary.append(product.getGoods_id()).append(";");
                }
            }
            if (CollectionUtils.isNotEmpty(blyd)) {
                summary.append("菠萝运动:");
                for (Product product : blyd) {
                    summary.append(product.getGoods_id()).append(";");
                }
            }
        }
        return summary.toString();
    }

    /**
     * Does nothing unless both cartList and cartIdList are set.
     */
    public void syncCartNumbers() {
        if (cartList != null && cartIdList != null) {
            CompanyProduct __dsbProduct = cartList.get__dsb();
            CompanyProduct __blydProduct = cartList.get__blyd();
            cartIdList.updateDsbNum(__dsbProduct);
            cartIdList.updateBlydNum(__blydProduct);
        }
    }

    public int getSelectedNum() {
        return cartList != null ? cartList.getSelectedProductNum() : 0;
    }

    /**
     * Takes every product of the status-0 group regardless of selection and removes it from both
     * lists. Returns cartIdList, left unchanged when groups is null or empty.
     */
    public CartIdList removeInvalidItems() {
        if (CollectionUtils.isNotEmpty(groups)) {
            List<Product> dsb = new ArrayList<>();
            List<Product> blyd = new ArrayList<>();
            for (MyGroup group : groups) {
                if (group.getStatus() == 0) {
                    List<Product> products = group.getList();
                    if (CollectionUtils.isNotEmpty(products)) {
                        for (Product product : products) {
                            if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_dsb))) {
                                dsb.add(product);
                            } else if (product.getPartner().equals(HaiTaoApp.getInstance().getString(R.string.partner_blyd))) {
                                blyd.add(product);
                            }
                        }
                    }
                }
            }
            cartIdList.removeProductIdFromList(dsb, blyd);
            cartList.removeProductFromList(dsb, blyd);
        }
        return cartIdList;
    }
}
