/*
 * Shows the account page: user name and avatar, order-count badges, and entries that each open a
 * web page taken from a remotely fetched config. onCreate registers with the event bus and
 * onDestroy unregisters. initView finds the views and then fills them through refreshUserInfo,
 * loadMineData and loadConfig. Clicks go through onClick, where most entries need a signed-in user
 * (isLoggedIn opens the login screen otherwise) and a loaded config before openWebPage starts
 * WebActivity with the chosen URL. Login events, the fragment being shown again, and
 * pull-to-refresh all re-fetch the order counts; logout clears them locally.
 */
package com.evrovan.haitao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.transform.CircleTransform;
import com.evrovan.haitao.network.NetworkSubscriber;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.LogoutEvent;
import com.evrovan.haitao.pojo.MineData;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.receiver.NetStatusReceiver;
import com.evrovan.haitao.view.SettingItemView;
import com.evrovan.haitao.view.VerticalSwipeRefreshLayout;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

public class MineFragment extends LifecycleFragment implements View.OnClickListener {

    public static final String TAG = MineFragment.class.getSimpleName();

    private View rootView;
    private VerticalSwipeRefreshLayout refreshLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView logoutButton;
    private RelativeLayout waitPayLayout, waitRecLayout, completePayLayout, orderLayout;
    private SettingItemView couponItem, addressItem, idItem, accountItem, helpItem, feedbackItem, aboutItem;
    private TextView waitPayCount, waitRecCount, completeCount, orderCount;

    /**
     * Created in initView with 2 and the white colour, and used by every Glide avatar load in
     * refreshUserInfo.
     */
    CircleTransform avatarTransform;

    /**
     * Stays null until loadConfig's onNext sets it. Until then, the null checks in onClick make
     * taps on the web-page entries do nothing, apart from the login prompt.
     */
    ConfigData config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus subscribers stay active from
        // creation to destruction.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                // Offline, only a toast is shown and the badges keep their old values.
                if (!NetStatusReceiver.isNetworkConnected()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    loadMineData();
                }
            }
        });

        // Must be built before refreshUserInfo runs at the end of initView, because every avatar
        // load there applies it.
        avatarTransform = new CircleTransform(getContext(), 2, getActivity().getResources().getColor(R.color.white));

        avatarView = (ImageView) rootView.findViewById(R.id.iv_header);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);

        waitPayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wait_pay);
        waitPayLayout.setOnClickListener(this);
        waitPayCount = (TextView) rootView.findViewById(R.id.tv_wait_count);

        waitRecLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wait_rec);
        waitRecLayout.setOnClickListener(this);
        waitRecCount = (TextView) rootView.findViewById(R.id.tv_rec_count);

        completePayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_complete_pay);
        completePayLayout.setOnClickListener(this);
        completeCount = (TextView) rootView.findViewById(R.id.tv_complete_count);

        orderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mine_order);
        orderLayout.setOnClickListener(this);
        orderCount = (TextView) rootView.findViewById(R.id.tv_order_count);

        couponItem = (SettingItemView) rootView.findViewById(R.id.setting_coupon);
        couponItem.setOnClickListener(this);

        addressItem = (SettingItemView) rootView.findViewById(R.id.setting_address);
        addressItem.setOnClickListener(this);

        idItem = (SettingItemView) rootView.findViewById(R.id.setting_id);
        idItem.setOnClickListener(this);

        accountItem = (SettingItemView) rootView.findViewById(R.id.setting_account);
        accountItem.setOnClickListener(this);
        // The account entry is hidden, and onClick has no case of its own for it.
        accountItem.setVisibility(View.GONE);

        helpItem = (SettingItemView) rootView.findViewById(R.id.setting_help);
        helpItem.setOnClickListener(this);

        feedbackItem = (SettingItemView) rootView.findViewById(R.id.setting_feedback);
        feedbackItem.setOnClickListener(this);

        aboutItem = (SettingItemView) rootView.findViewById(R.id.setting_about_us);
        aboutItem.setOnClickListener(this);
        aboutItem.setInfoText("1.2.8");

        logoutButton = (TextView) rootView.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);

        couponItem.setDescriptionText("领取优惠券");
        couponItem.setTipVisible(true);
        nameView.setOnClickListener(this);
        // Both open the login screen; refreshUserInfo makes them unclickable while a user is
        // signed in.
        avatarView.setOnClickListener(this);

        // Order matters: refreshUserInfo needs avatarTransform, and loadMineData hides the badges
        // when there is no user.
        refreshUserInfo();
        loadMineData();
        loadConfig();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout: {
                // The UI is reset here directly, and then a LogoutEvent is posted on "tag_logout"
                // for other subscribers, including this fragment's LogoutStatus.
                UserSession.getInstance().logout();
                hideOrderCounts();
                refreshUserInfo();
                LogoutEvent logoutEvent = new LogoutEvent();
                BusHolder.getBus().post("tag_logout", logoutEvent);
                Toast.makeText(getActivity(), "登出成功!", Toast.LENGTH_SHORT).show();
                break;
            }
            // Name and avatar share one handler that always opens the login screen, tagged with
            // this fragment's TAG.
            case R.id.tv_name:
            case R.id.iv_header: {
                LoginEvent loginEvent = new LoginEvent(TAG, "");
                Intent intent = new Intent(getActivity(), FastLoginActivity.class);
                intent.putExtra("event", loginEvent);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_open, 0);
                break;
            }
            case R.id.rl_wait_pay: {
                // isLoggedIn is evaluated first and short-circuits. When nobody is signed in it
                // launches login and the other checks are skipped. When signed in but the config
                // or its user section is missing, nothing happens.
                if (isLoggedIn() && config != null && config.getUser() != null) {
                    openWebPage(config.getUser().getOrderlist_1());
                }
                break;
            }
            case R.id.rl_wait_rec: {
                if (isLoggedIn() && config != null && config.getUser() != null) {
                    openWebPage(config.getUser().getOrderlist_2());
                }
                break;
            }
            case R.id.rl_complete_pay: {
                if (isLoggedIn() && config != null && config.getUser() != null) {
                    // The completed-orders entry uses getOrderlist_4, while the two entries above
                    // use _1 and _2.
                    openWebPage(config.getUser().getOrderlist_4());
                }
                break;
            }
            case R.id.rl_mine_order: {
                if (isLoggedIn() && config != null && config.getUser() != null) {
                    openWebPage(config.getUser().getOrderlist());
                }
                break;
            }
            case R.id.setting_coupon: {
                if (isLoggedIn() && config != null && config.getUser() != null) {
                    openWebPage(config.getUser().getCoupon());
                }
                break;
            }
            case R.id.setting_address: {
                if (isLoggedIn() && config != null && config.getUser() != null)
                    openWebPage(config.getUser().getAddress());
                break;
            }
            case R.id.setting_id: {
                // The ID page needs only the top-level config, not config.getUser().
                if (isLoggedIn() && config != null)
                    openWebPage(config.getIdcard());
                break;
            }
            case R.id.setting_help: {
                // Help is the only entry here that does not require sign-in.
                if (config != null)
                    openWebPage(config.getHelp());
                break;
            }
            case R.id.setting_feedback: {
                if (isLoggedIn() && config != null)
                    openWebPage(config.getFeedback());
                break;
            }
            default:
                break;
        }
    }

    // Opens the login screen when no user is signed in
    private boolean isLoggedIn() {
        // Not a pure check: a false result has already started FastLoginActivity, so callers
        // should not open login again.
        if (UserSession.getInstance().isLoggedIn()) {
            return true;
        }

        LoginEvent loginEvent = new LoginEvent(TAG, "");
        Intent intent = new Intent(getActivity(), FastLoginActivity.class);
        intent.putExtra("event", loginEvent);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_open, 0);
        return false;
    }

    /**
     * The URL is passed on as given, even when the config field is null.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void loadConfig() {
        // Binds the request until the fragment's DESTROY event, so callbacks stop once the
        // fragment is destroyed.
        LifecycleTransformer transformer = bindUntilEvent(FragmentEvent.DESTROY);
        RetrofitClient.getInstance().fetchConfig(transformer, new NetworkSubscriber() {
            @Override
            public void onNext(Object config) {
                setConfig((ConfigData) config);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is only logged and config keeps its previous value, which
                // is null on a first failure.
                e.printStackTrace();
            }

            public void setConfig(ConfigData configData) {
                config = configData;
            }
        });
    }

    private void loadMineData() {
        LifecycleTransformer transformer = bindUntilEvent(FragmentEvent.DESTROY);
        // Without a session user no request is made and both badges are hidden.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            RetrofitClient.getInstance().fetchMineInfo(transformer, user.getUserid(), new NetworkSubscriber() {
                @Override
                public void onNext(Object mine) {
                    showMineData((MineData) mine);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                // Counts arrive as strings and are parsed. For example, to_pay "3" shows a badge
                // reading "3", while "0" hides it. Only the to-pay and to-receive badges change;
                // completeCount and orderCount are not touched here.
                public void showMineData(MineData mine) {
                    if (mine != null) {
                        MineData.OrderInfoBean orderInfoBean = mine.getOrder_info();
                        String topay = orderInfoBean.getTo_pay();
                        String torec = orderInfoBean.getTo_receive();

                        if (Integer.parseInt(topay) > 0) {
                            waitPayCount.setVisibility(View.VISIBLE);
                            waitPayCount.setText(topay);
                        } else {
                            waitPayCount.setVisibility(View.GONE);
                        }
                        if (Integer.parseInt(torec) > 0) {
                            waitRecCount.setVisibility(View.VISIBLE);
                            waitRecCount.setText(torec);
                        } else {
                            waitRecCount.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            hideOrderCounts();
        }
    }

    /**
     * Clears only the two badges that loadMineData fills.
     */
    private void hideOrderCounts() {
        waitPayCount.setVisibility(View.GONE);
        waitRecCount.setVisibility(View.GONE);
    }

    /**
     * Signed in: shows the name and remote avatar, disables the login taps and shows the logout
     * button. Signed out: shows the default name and avatar, re-enables the login taps and hides
     * the logout button.
     */
    private void refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            nameView.setClickable(false);
            avatarView.setClickable(false);
            nameView.setText(UserSession.getInstance().getUniqname());
            String url = UserSession.getInstance().getLargeAvatar();
            // A null or empty URL falls back to the default drawable; a failed remote load also
            // falls back to it through error().
            if (TextUtils.isEmpty(url)) {
                Glide.with(getActivity()).load(R.drawable.ic_header_default).transform(avatarTransform).into(avatarView);
            } else {
                Glide.with(getActivity()).load(url).error(R.drawable.ic_header_default).transform(avatarTransform).into(avatarView);
            }
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            nameView.setClickable(true);
            avatarView.setClickable(true);
            nameView.setText(R.string.mine_name);
            Glide.with(getActivity()).load(R.drawable.ic_header_default).transform(avatarTransform).into(avatarView);
            logoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the counts when the fragment becomes visible again. Unlike pull-to-refresh, it
        // stays silent when offline.
        if (!hidden && NetStatusReceiver.isNetworkConnected()) {
            loadMineData();
        }
    }

    /**
     * Runs on the main thread because it updates views, and it fires for posts on "tag_login".
     */
    @Subscribe(tags = {@Tag("tag_login")}, thread = EventThread.MAIN_THREAD)
    public void LoginStatus(LoginEvent loginEvent) {
        refreshUserInfo();
        loadMineData();
    }

    /**
     * Receives the event that onClick posts on "tag_logout".
     */
    @Subscribe(tags = {@Tag("tag_logout")}, thread = EventThread.MAIN_THREAD)
    public void LogoutStatus(LogoutEvent logoutEvent) {

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy(), mirroring the registration done in onCreate().
        BusHolder.getBus().unregister(this);
        super.onDestroy();
    }
}
