/*
 * Starts the analytics and push SDKs; both take their channel from AppConfig.getProductCode(), so
 * reports and pushes are attributed to the same distribution channel.
 */
package com.evrovan.haitao.common;

import android.content.Context;

import com.evrovan.haitao.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class UmengHelper {

    private static final String TAG = UmengHelper.class.getSimpleName();

    /**
     * 统计分析
     */
    public static void initAnalytics(Context context) {
        //设置调试模式
        MobclickAgent.setDebugMode(false);

        MobclickAgent.UMAnalyticsConfig UMConfig = new MobclickAgent.UMAnalyticsConfig(context,
                AppConfig.appKey, AppConfig.getProductCode(), MobclickAgent.EScenarioType.E_UM_NORMAL, true);
        // Crash capture is switched on before startWithConfigure, so the started session already
        // covers uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.startWithConfigure(UMConfig);
    }

    /**
     * 推送
     */
    public static void initPush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageChannel(AppConfig.getProductCode());
        // Registration completes asynchronously; both callbacks are empty, so the returned device
        // token and any failure are not kept.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }
}
