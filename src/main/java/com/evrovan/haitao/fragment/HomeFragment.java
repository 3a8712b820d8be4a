/*
 * Shows the app's main web page inside a pull-to-refresh container and hands that web view to the
 * hosting activity. onAttach keeps the host as a BaseActivity, and onCreateView inflates the
 * layout and then runs initView. initView wires the refresh gesture, starts loading the page and
 * stores the web view in the activity's webView field. A swipe reloads the page only when
 * NetStatusReceiver reports a connection; otherwise it shows a network-error toast.
 */
package com.evrovan.haitao.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.receiver.NetStatusReceiver;
import com.evrovan.haitao.view.VerticalSwipeRefreshLayout;

public class HomeFragment extends LifecycleFragment {

    public static final String TAG = HomeFragment.class.getSimpleName();

    private View rootView;
    private VerticalSwipeRefreshLayout refreshLayout;
    private HaiTaoWebView webView;
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity. onAttach runs
        // before onCreateView, so baseActivity is set by the time initView writes its webView
        // field.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        webView = (HaiTaoWebView) rootView.findViewById(R.id.main_web_view);
        // Passes HomeActivity's TAG rather than this fragment's own TAG.
        webView.setFlagTag(HomeActivity.TAG, (BaseActivity) getActivity(), true);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once, so the indicator does not stay up while the reload or
                // the toast happens.
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isNetworkConnected()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    webView.reload();
                }
            }
        });
        webView.setSwipeRefreshLayout(refreshLayout);
        webView.loadUrl("https://shop.example/haitao2/h5/release/index.html?key=20170614143055360");

        // Hand the page's web view to the hosting activity
        baseActivity.webView = webView;
    }

    /**
     * Returns null until onCreateView has run initView.
     */
    public HaiTaoWebView getWebView() {
        return webView;
    }
}
