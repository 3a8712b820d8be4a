/*
 * Shows a fixed catalog page in a HaiTaoWebView. onCreateView loads the page and then tags the
 * view with HomeActivity's TAG and the host activity. The host must be a BaseActivity, or the cast
 * throws. getWebView hands the view to callers.
 */
package com.evrovan.haitao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.haitao.R;
import com.evrovan.haitao.WebView.HaiTaoWebView;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.HomeActivity;

public class CategoryFragment extends LifecycleFragment {

    public static final String TAG = CategoryFragment.class.getSimpleName();
    private View rootView;
    private HaiTaoWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        initWebView();
        return rootView;
    }

    private void initWebView() {
        webView = (HaiTaoWebView) rootView.findViewById(R.id.main_web_view);
        webView.loadUrl("http://m.catalog.example/catalog/index.html?outer_pid=8504");
        webView.setFlagTag(HomeActivity.TAG, (BaseActivity) getActivity(), true);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public HaiTaoWebView getWebView() {
        return webView;
    }
}
