package com.evrovan.haitao.analytics;

import android.content.Context;

import com.evrovan.haitao.HaiTaoApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟自定义事件统计: one event id per tracked action, details as event attributes.
 */
public class AnalyticsTracker {
    private static volatile AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    private Context context() {
        return HaiTaoApp.getInstance();
    }

    private void track(String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context(), eventId, map);
    }

    private void trackShare(String eventId, String type, String title, String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("title", title);
        map.put("url", url);
        MobclickAgent.onEvent(context(), eventId, map);
    }

    //分享弹框展示, fromWhere 为页面类型
    public void trackShareDialogShow(String fromWhere, String title, String url) {
        trackShare("share_dialog_show", fromWhere, title, url);
    }

    //分享按钮点击, type 为分享渠道
    public void trackShareButtonClick(String type, String title, String url) {
        trackShare("share_button_click", type, title, url);
    }

    public void trackActivityShow(String pageTag) {
        track("activity_show", "page", pageTag);
    }

    public void trackButtonClick(String buttonId) {
        track("button_click", "button", buttonId);
    }

    //广告弹窗点击进入
    public void trackPopIn(String url) {
        track("pop_in", "url", url);
    }

    //第三方弹窗图片点击
    public void trackImageClick(String url) {
        track("image_click", "url", url);
    }

    public void trackSepSettlementShow() {
        MobclickAgent.onEvent(context(), "sep_settlement_show");
    }

    //分开结算时选择的商家
    public void trackCartBuy(String partner) {
        track("cart_buy", "partner", partner);
    }

    // The phone number is not sent; only the event is counted.
    public void trackSendCodeCount(String phone) {
        MobclickAgent.onEvent(context(), "send_code_count");
    }

    public void trackSendCodeSuccess(String phone) {
        MobclickAgent.onEvent(context(), "send_code_success");
    }

    //购物车展示: "1" 底部 tab, "2" 单独页面
    public void trackCartShow(String type) {
        track("cart_show", "type", type);
    }

    public void trackCartDelete(String summary) {
        track("cart_delete", "summary", summary);
    }

    public void trackCartSubmit() {
        MobclickAgent.onEvent(context(), "cart_submit");
    }
}
