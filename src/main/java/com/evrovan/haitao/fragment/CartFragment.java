/*
 * Shows the shopping cart in a two-column RecyclerView and drives its edit, delete and settle
 * actions. Each resume or pull-to-refresh starts a chain of callbacks: loadCartData → fetchCartIds
 * (logged-in only) → syncCart → fetchCartProducts → fetchPromotion → fetchRecommend → refreshList.
 * Each step stores its result in cartData, and the next step reads it. The select-all box and edit
 * mode decide when fetchProductPay is called to refresh the bottom price bar. Every request is
 * bound until the fragment's DESTROY event. Logout events from the bus reload the cart.
 */
package com.evrovan.haitao.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.activity.SepSettlementActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.adapter.ItemType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.adapter.cart.CartData;
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.network.NetworkSubscriber;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.CartList;
import com.evrovan.haitao.pojo.CartRecommend;
import com.evrovan.haitao.pojo.CompanyInfo;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.GoodId;
import com.evrovan.haitao.pojo.GoodIdList;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.LogoutEvent;
import com.evrovan.haitao.pojo.ProductId;
import com.evrovan.haitao.pojo.ProductIdList;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.pojo.PromotionAll;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.receiver.NetStatusReceiver;
import com.evrovan.haitao.util.CollectionUtils;
import com.evrovan.haitao.view.GridItemDecoration;
import com.evrovan.haitao.view.VerticalSwipeRefreshLayout;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CartFragment extends LifecycleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = CartFragment.class.getSimpleName();
    private View rootView;

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView editButton;
    private LinearLayout bottomBar;
    private TextView totalPriceText;              //总价
    private CheckBox selectAllCheckBox;
    private TextView actionButton;
    private TextView downPriceText;               //下单时应付金额
    private TextView priceNameText;
    private TextView packageText;

    private ImageView loadingImage;               //更新商品优惠等信息时的loadingImage
    private ImageView startLoadingImage;          //初始化启动界面
    private VerticalSwipeRefreshLayout refreshLayout;
    private FrameLayout contentContainer;
    private RecyclerView recyclerView;

    boolean editing = false;                      //标记是否处于编辑模式
    boolean hideBack = true;                      //隐藏回退键
    boolean cartEmpty = false;                    //购物车是否为空
    /**
     * Shared state for the whole load chain. It holds ids, product list, promotions,
     * recommendations and pay info, and every network callback writes into it.
     */
    private CartData cartData;
    /**
     * The list last passed to recyclerAdapter. The span lookup and updateSelectAllCheck index into
     * it, so it must be reassigned together with setItems.
     */
    List<ItemType> items;
    MultiTypeAdapter recyclerAdapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed so LogoutStatus receives "tag_logout" events. It is paired with the unregister in
        // onDestroy.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole cart is reloaded on every resume. setChecked(false) fires onCheckedChanged
        // only if the box was checked, and that clears the selection and the price text.
        showLoading();
        loadCartData();
        selectAllCheckBox.setChecked(false);
        resetPriceText();
        if (hideBack) {
            AnalyticsTracker.getInstance().trackCartShow("1");
        } else {
            AnalyticsTracker.getInstance().trackCartShow("2");
        }
    }

    private void initViews() {
        // The fragment must be created with an arguments Bundle, or getArguments() is null and
        // this throws. A missing "hideback" key reads as false, so the back button is shown and
        // tracking gets "2".
        hideBack = getArguments().getBoolean("hideback");
        cartData = new CartData(this);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_name);
        editButton = (TextView) rootView.findViewById(R.id.tv_edit);

        bottomBar = (LinearLayout) rootView.findViewById(R.id.rl_bottom);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_up_price);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.iv_all_check);
        actionButton = (TextView) rootView.findViewById(R.id.tv_action);
        downPriceText = (TextView) rootView.findViewById(R.id.tv_down_price);
        priceNameText = (TextView) rootView.findViewById(R.id.tv_price_name);
        packageText = (TextView) rootView.findViewById(R.id.tv_pakeger);

        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        startLoadingImage = (ImageView) rootView.findViewById(R.id.iv_start_loading);
        contentContainer = (FrameLayout)rootView.findViewById(R.id.fl_content);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        loadingImage.setOnClickListener(this);
        startLoadingImage.setOnClickListener(this);

        // Tag "0" marks view mode and "1" marks edit mode. onClick reads this tag, not the editing
        // field, to pick the branch.
        editButton.setTag("0");

        selectAllCheckBox.setOnCheckedChangeListener(this);
        actionButton.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the full-screen loading animation takes its
                // place. When offline, only a toast is shown and nothing is reloaded.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isNetworkConnected()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                loadCartData();
                selectAllCheckBox.setChecked(false);
            }
        });
        if(hideBack){
            backButton.setVisibility(View.GONE);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The grid has 2 columns. An item with span 2 fills a row, and one with span 1 takes half
        // of it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final ItemType item = items.get(position);
                return item.getSpanSize();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridItemDecoration());
        recyclerAdapter = new MultiTypeAdapter<ItemType>(false);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // This also fires on programmatic setChecked calls from onResume, refresh and
        // updateSelectAllCheck. Checking in view mode fetches pay info for the new selection. In
        // edit mode it only marks the rows.
        if (checked) {
            setAllItemsChecked(true);
            if (!editing) {
                fetchProductPay();
            }
        } else {
            setAllItemsChecked(false);
            resetPriceText();
        }
    }

    /**
     * The item's editable flag is what this fragment uses as the selection mark, and
     * updateSelectAllCheck counts the same flag. With null or empty items, only the adapter is
     * notified.
     */
    private void setAllItemsChecked(boolean checked) {
        if (CollectionUtils.isNotEmpty(items)) {
            for (ItemType item : items) {
                item.setEditable(checked);
            }
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_edit:
                if ("0".equals(editButton.getTag())) {
                    // An empty cart cannot enter edit mode. Only the toast is shown, and the tag
                    // stays "0".
                    if (cartEmpty) {
                        Toast.makeText(getActivity(), "购物车为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        editButton.setTag("1");
                        editButton.setText("完成");
                        recyclerAdapter.setAllVisible(true);
                        editing = true;
                    } //不能编辑空的购物车
                } else {
                    editButton.setTag("0");
                    editButton.setText("编辑");
                    recyclerAdapter.setAllVisible(false);
                    editing = false;
                    // Leaving edit mode is the point where deletions are saved. Quantities are
                    // synced before deleteCartItems sends cartData.cartIdList.
                    cartData.syncCartNumbers();
                    deleteCartItems();
                } //编辑模式切换
                // This runs after either branch, including the empty-cart toast. When edit mode is
                // left, refreshSummary fetches pay info again for the current selection.
                updateEditMode();
                refreshSummary();
                break;
            case R.id.tv_action:
                String summary;
                // In edit mode the action button deletes. The rebuilt rows are all made visible
                // because edit mode is still on. The server copy is saved later, when the user
                // leaves edit mode.
                if (editing) {
                    // buildItems re-applies cartIdList quantities, so edits made so far are kept first.
                    cartData.syncCartNumbers();
                    summary = cartData.buildRemovalSummary();
                    items = cartData.buildItems();
                    if (CollectionUtils.isNotEmpty(items)) {
                        for (ItemType item : items) {
                            item.setVisible(true);
                        }
                    }
                    recyclerAdapter.setItems(items);
                    // If this removes the last item, cartEmpty becomes true. The edit button stays
                    // visible while editing so the user can still leave edit mode.
                    updateCartVisibility(cartData.cartIdList);
                    updateTitleCount();
                    AnalyticsTracker.getInstance().trackCartDelete(summary);
                } else {
                    settle();
                }
                break;
        }
    }

    /**
     * 保存购物车商品ID列表到服务器
     */
    private void deleteCartItems() {
        // Guests skip the save entirely. A result whose code is "1" is taken as success, and only
        // then are the price text and title count refreshed.
        UserInfo user = UserSession.getInstance().getUser();

        if (null != user) {
            final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
            RetrofitClient.getInstance().saveCartIds(lifecycle, user.getUserid(), cartData.cartIdList, new NetworkSubscriber<DataInfo<String>>() {
                @Override
                public void onNext(DataInfo<String> stringDataInfo) {
                    handleResult(stringDataInfo);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

                public void handleResult(DataInfo<String> result) {
                    if (null != result && "1".equals(result.getCode())) {
                        resetPriceText();
                        updateTitleCount();
                    }
                }
            });
        }
    }

    /**
     * 购物车结算按钮
     */
    private void settle() {
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            // The selected count must be between 1 and 10. For example, 11 selected shows the
            // max-count toast, and 0 shows the "nothing selected" toast.
            int goodNum = cartData.getSelectedNum();
            if (goodNum > 10) {
                Toast.makeText(getActivity(), R.string.cart_product_num_max, Toast.LENGTH_SHORT).show();
            } else if (goodNum == 0){
                Toast.makeText(getActivity(), "没有选中的商品！", Toast.LENGTH_SHORT).show();
            } else if(cartData.pay!=null) {
                CompanyInfo item = cartData.pay.get__dsb();
                CompanyInfo item1 = cartData.pay.get__blyd();
                // When both partner groups are present, the whole pay object goes to the
                // split-settlement screen instead of the web page.
                if(item!=null&&item1!=null){
                    Intent intent = new Intent(getActivity(), SepSettlementActivity.class);
                    intent.putExtra("pay_info", cartData.pay);
                    getActivity().startActivity(intent);
                } else {
                    if(item!=null){
                        item.setPartner(getString(R.string.partner_dsb));
                    } else {
                        item = null;
                    }
                    // Only one group is present here. The __blyd group is used if present,
                    // otherwise item1 falls back to the __dsb item. For example, with only __dsb,
                    // item1 becomes the __dsb item with its partner set.
                    if(item1!=null){
                        item1.setPartner(getString(R.string.partner_blyd));
                    } else {
                        item1 = item;
                    }
                    if(item1!=null){
                        openSubmitPage(item1);
                    }
                }
            }
        } else {
            // Guests go to the login screen with a LoginEvent tagged with this fragment's TAG.
            LoginEvent event = new LoginEvent(TAG, "");
            Intent intent = new Intent(getActivity(), FastLoginActivity.class);
            intent.putExtra("event", event);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_open, 0);
        }
    }

    /**
     * 打开订单確認頁
     */
    private void openSubmitPage(CompanyInfo pay){
        // Builds the order page address with q set to goods_id-quantity pairs joined by "_". For
        // example, goods 12 ×2 and 34 ×1 give q=12-2_34-1. With an empty goods list, nothing is
        // opened.
        List<GoodId> goodIdList = pay.getGoodIdList();
        StringBuilder sBuilder = new StringBuilder();
        if(CollectionUtils.isNotEmpty(goodIdList)){
            sBuilder.append("https://shop.example/haitao2/h5/release/submit.html?head=1");
            sBuilder.append("&q=");
            for( GoodId goodId : goodIdList){
               sBuilder.append(goodId.getGoods_id()).append("-").append(goodId.getQuantity()).append("_");
            }
            // Drops the trailing "_". This is safe because the non-empty check guarantees that at
            // least one pair was appended.
            sBuilder.deleteCharAt(sBuilder.length() - 1);
            // getPartner() must be non-null here. settle sets the partner before it calls this
            // method.
            if(pay.getPartner().equals(getString(R.string.partner_dsb))){
                sBuilder.append("&source=__dsb");
            } else if(pay.getPartner().equals(getString(R.string.partner_blyd))){
                sBuilder.append("&source=__blyd");
            }
            String url = sBuilder.toString();
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            AnalyticsTracker.getInstance().trackCartSubmit();
        }
    }

    /**
     * 更新底部View
     */
    private void updateEditMode() {
        // Edit mode hides all price lines and relabels the action button from settle to delete.
        if (editing) {
            totalPriceText.setVisibility(View.GONE);
            downPriceText.setVisibility(View.GONE);
            priceNameText.setVisibility(View.GONE);
            packageText.setVisibility(View.GONE);
            actionButton.setText("删除");
        } else {
            totalPriceText.setVisibility(View.VISIBLE);
            downPriceText.setVisibility(View.VISIBLE);
            priceNameText.setVisibility(View.VISIBLE);
            packageText.setVisibility(View.VISIBLE);
            actionButton.setText("结算");
        }
    }

    /**
     * 显示loading界面
     */
    private void showLoading(){
        // Covers the list and bottom bar with the start animation. The image's drawable must be an
        // AnimationDrawable, or the cast throws.
        startLoadingImage.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        AnimationDrawable animation = (AnimationDrawable)startLoadingImage.getDrawable();
        animation.start();
    }

    /**
     * 隐藏loading界面
     */
    private void hideLoading(){
        AnimationDrawable animation = (AnimationDrawable) startLoadingImage.getDrawable();
        animation.stop();
        startLoadingImage.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        bottomBar.setVerticalGravity(View.VISIBLE);
    }

    /**
     * 显示loading图片
     */
    private void showLoadingImage(){
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading图片
     */
    private void hideLoadingImage(){
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * 加载购物车数据
     */
    private void loadCartData() {
        // A logged-in user goes through fetchCartIds, which merges server ids into the sync. A
        // guest syncs with no ids and no clear.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            fetchCartIds(user);
        } else {
            syncCart(null, false);
        }
    }

    /**
     * 更新底部购物车的显示情况，购物车为空时隐藏底部
     */
    private void updateCartVisibility(CartIdList ids) {
        // The cart counts as empty when both partner id lists are empty. The bottom bar is then
        // hidden, and the edit button is hidden only outside edit mode.
        List<ProductId> dsb_ids = ids.get__dsbids();
        List<ProductId> blyd_ids = ids.get__blydids();
        if (CollectionUtils.isEmpty(dsb_ids) && CollectionUtils.isEmpty(blyd_ids)) {
            bottomBar.setVisibility(View.GONE);
            cartEmpty = true;
            if(!editing) {
                editButton.setVisibility(View.GONE);
            }
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            cartEmpty = false;
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空购物车，用于同步本地与服务器数据
     */
    private void clearCart() {
        // Writes null through storeKvValue. The result and any error are ignored.
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().storeKvValue(lifecycle, null, new NetworkSubscriber<DataInfo<String>>() {
            @Override
            public void onNext(DataInfo<String> stringDataInfo) {
                handleResult(stringDataInfo);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleResult(DataInfo<String> result) {
            }
        });

    }

    /**
     * 用户登录后若存在本地购物车，则同步本地购物车到购物车服务器
     *
     * @param ids     本地购物车信息ID
     * @param clear   是否清空购物车
     */
    private void syncCart(final CartIdList ids, final boolean clear) {
        // Reads the stored id list and merges it with ids. It saves the merge to the server, then
        // starts loading products and updates the bottom bar. Errors are swallowed, so the loading
        // screen stays up; onBackPressed can dismiss it.
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchKvValue(lifecycle, new NetworkSubscriber<CartIdList>() {
            @Override
            public void onNext(CartIdList cartIdList) {
                handleList(cartIdList);
            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleList(CartIdList cartIdList) {
                // The stored value is cleared only on the logged-in path. Its content has already
                // arrived in cartIdList, so the merge below still uses it.
                if (clear) {
                    clearCart();
                }
                CartIdList mergedIds = cartData.mergeCartIds(ids, cartIdList);
                // The merged list is saved only if it has 99 categories or fewer. For example, 100
                // categories are still shown but not saved.
                if (mergedIds.getCategoryNum() <= 99) {
                    mergedIds.saveCartIdList2Server();
                }
                fetchCartProducts(mergedIds);
                updateCartVisibility(mergedIds);
            }
        });
    }

    /**
     * 若用户登录，则获取用户购物车商品的ID
     */
    private void fetchCartIds(UserInfo user) {
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchCartIds(lifecycle, user.getUserid(), new NetworkSubscriber<CartIdList>() {
            @Override
            public void onNext(CartIdList cartIdList) {
                handleCartIds(cartIdList);
            }

            @Override
            public void onError(Throwable e) {

            }

            // The logged-in path passes the server ids and asks syncCart to clear the stored list
            // after reading it.
            public void handleCartIds(CartIdList cartIdList) {
                syncCart(cartIdList,true);
            }
        });
    }

    /**
     * 用过商品ID获取商品实体对象列表
     *
     * @param ids 购物车商品ID列表
     */
    private void fetchCartProducts(final CartIdList ids) {
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchCartList(lifecycle, ids, new NetworkSubscriber<CartList>() {
            @Override
            public void onNext(CartList cartList) {
                handleCartList(cartList);
            }

            @Override
            public void onError(Throwable e) {

            }

            // A null list ends the chain here, so refreshList is never reached and the loading
            // screen stays visible.
            public void handleCartList(CartList result) {
                if (null != result) {
                    ProductIdList idList = cartData.toProductIdList(result);
                    fetchPromotion(idList);
                    // ids and result replace the previous cart state only when a list arrived. The
                    // promotion request above has already been started.
                    cartData.cartIdList = ids;
                    cartData.cartList = result;
                }
            }
        });
    }

    /**
     * 通过购物车商品ID列表获取优惠信息
     */
    private void fetchPromotion(final ProductIdList ids) {
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchPromotions(lifecycle, ids, new NetworkSubscriber<PromotionAll>() {
            @Override
            public void onNext(PromotionAll promotionAll) {
                handlePromotion(promotionAll);
            }

            @Override
            public void onError(Throwable e) {

            }

            // The next step, recommendations, starts only after promotions succeed.
            public void handlePromotion(PromotionAll promotion) {
                cartData.promotion = promotion;
                fetchRecommend();
            }
        });
    }

    /**
     * 获取推荐商品
     */
    private void fetchRecommend() {
        final LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchRecommend(lifecycle, 10, new NetworkSubscriber<DataInfo<CartRecommend>>() {
            @Override
            public void onNext(DataInfo<CartRecommend> cartRecommendDataInfo) {
                handleRecommend(cartRecommendDataInfo);
            }

            @Override
            public void onError(Throwable e) {

            }

            // refreshList runs even when result is null, and then the previous recommend value is
            // used.
            public void handleRecommend(DataInfo<CartRecommend> result) {
                if (null != result) {
                    cartData.recommend = result.getData();
                }
                refreshList();
            }
        });
    }

    /**
     * 获取商品付款信息
     */
    private void fetchProductPay() {
        // Shows the small loading image over the list. Both the success and error paths hide it
        // again.
        showLoadingImage();
        LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        UserInfo user = UserSession.getInstance().getUser();
        // Guests send a null user id.
        String userId = user != null ? user.getUserid() : null;
        // Declared final so that attachGoodIds pairs the response with the exact ids that were
        // sent.
        final GoodIdList ids = cartData.collectGoodIds();
        RetrofitClient.getInstance().fetchPayInfo(lifecycle, userId, ids, new NetworkSubscriber<ProductPay>() {
            @Override
            public void onNext(ProductPay productPay) {
                handlePay(productPay);
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingImage();
            }

            public void handlePay(ProductPay pay) {
                cartData.pay = cartData.attachGoodIds(ids, pay);
                updatePriceText();
                hideLoadingImage();
            }
        });
    }

    /**
     * 更新商品总金额显示
     */
    private void updatePriceText() {
        // For example, a total of 120.5 with 100 payable shows "总额：¥120.50 优惠：¥20.50" and
        // "¥100.00". When the discount is exactly 0, the total line is hidden.
        DecimalFormat df = new DecimalFormat("0.00");
        double price = cartData.getTotalAmount();
        double down_price = cartData.getPayAmount();
        double up_down_price = price - down_price;
        String ss = "总额：¥" + df.format(price) + "    优惠：¥" + df.format(up_down_price);
        totalPriceText.setText(ss);
        ss = df.format(down_price);
        ss = "¥" + ss;

        downPriceText.setText(ss);

        ss = cartData.getTotalWeight() + "  运费¥" + df.format(cartData.getPostage());
        packageText.setText(ss);

        downPriceText.setVisibility(View.VISIBLE);
        packageText.setVisibility(View.VISIBLE);
        priceNameText.setVisibility(View.VISIBLE);

        if(up_down_price == 0) {
            totalPriceText.setVisibility(View.GONE);
        } else {
            totalPriceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置商品总金额显示
     */
    private void resetPriceText() {
        // Restores the zero placeholders for price, pay and weight, and hides the total line. It
        // is used when nothing is selected.
        totalPriceText.setText("总额：¥0.00    优惠：¥0.00");
        downPriceText.setText("¥0.00");
        packageText.setText("0.00g  运费¥0.00");
        totalPriceText.setVisibility(View.GONE);
    }

    /**
     * 刷新购物车列表
     */
    public void refreshList() {
        // This is the end of the load chain. It rebuilds the rows from cartData, reapplies
        // edit-mode visibility and the title count, and then removes both loading indicators.
        items = cartData.buildItems();
        recyclerAdapter.setItems(items);
        recyclerAdapter.setAllVisible(editing);
        updateTitleCount();
        hideLoading();
        hideLoadingImage();
    }

    /**
     * 更新购物车商品总数
     */
    public void updateTitleCount() {
        int counts = cartData.countProducts();
        String countTitles = "购物车(" + counts + ")";
        titleText.setText(countTitles);
    }

    /**
     * 商品选中与否
     */
    private void updateSelectAllCheck() {
        // Only cart_product rows count. For example, with 3 products and 2 selected, the box is
        // left unchanged. With no product rows, both flags are true, so the box ends unchecked.
        boolean checkTrue = false;
        boolean checkFalse = false;
        if (CollectionUtils.isNotEmpty(items)) {
            List<ItemType> productItems = new ArrayList<>();
            for (ItemType item : items) {
                if (item.getLayoutId() == R.layout.cart_product) {
                    productItems.add(item);
                }
            }
            int trueNum = 0;
            int falseNum = 0;
            for (ItemType item : productItems) {
                if (item.isEditable()) {
                    trueNum++;
                } else {
                    falseNum++;
                }
            }
            checkTrue = trueNum == productItems.size();
            checkFalse = falseNum == productItems.size();
        }
        if (checkTrue) {
            selectAllCheckBox.setChecked(true);
        }
        if (checkFalse) {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * 重置购物车数量
     */
    public void reloadItems() {
        // Removes invalid rows, rebuilds the list, reapplies edit mode and the title count, then
        // saves the remaining ids for logged-in users. Quantity edits are kept first, as
        // buildItems re-applies cartIdList quantities.
        cartData.syncCartNumbers();
        cartData.removeInvalidItems();
        items = cartData.buildItems();
        recyclerAdapter.setItems(items);
        recyclerAdapter.setAllVisible(editing);
        updateTitleCount();
        deleteCartItems();
    }

    /**
     * 刷新商品总金额
     */
    public void refreshSummary() {
        // The null check covers calls made before onCreateView has created the adapter. Pay is
        // refetched only outside edit mode, and the select-all box is then matched to the rows.
        if(recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
            if(!editing) {
                fetchProductPay();
            }
            updateSelectAllCheck();
        }
    }

    /**
     * Runs on the main thread. After logout getUser() is null, so the cart reloads through the
     * guest path.
     */
    @Subscribe(tags = { @Tag("tag_logout") }, thread = EventThread.MAIN_THREAD)
    public void LogoutStatus(LogoutEvent event) {
        loadCartData();
    }

    /**
     * 回退监听
     */
    @Override
    public boolean onBackPressed() {
        // While either loading indicator is visible, back only dismisses it and is consumed.
        // Otherwise the press is passed to LifecycleFragment, which does not consume it.
        if(loadingImage.getVisibility() == View.VISIBLE || startLoadingImage.getVisibility() == View.VISIBLE){
           hideLoadingImage();
           hideLoading();
           return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        BusHolder.getBus().unregister(this);
        super.onDestroy();
    }
}
