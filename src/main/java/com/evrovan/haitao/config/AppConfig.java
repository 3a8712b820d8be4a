package com.evrovan.haitao.config;

import android.net.Uri;

import com.evrovan.haitao.util.Md5Utils;

/**
 * App ids, keys and run-time values shared by the screens. Key values are placeholders.
 */
public class AppConfig {
    /**
     * Host of the shop API that RetrofitClient calls. Tests may point it at a local server before
     * RetrofitClient is first used.
     */
    public static String apiHost = "https://shop.example";

    //登录 SDK 的渠道 ID 与密钥
    public static final String channelId = "YOUR_CLIENT_ID";
    public static final String clientSecret = "YOUR_CLIENT_SECRET";

    //友盟 AppKey
    public static final String appKey = "YOUR_APP_KEY";
    //Bugly AppId
    public static final String buglyAppId = "YOUR_APP_SECRET";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * Url of the page that asked for login; it is reloaded (or redirected) after login.
     */
    public static String loginReturnUrl;
    /**
     * Cookies of the partner pages, copied back to the web views.
     */
    public static String sessionId;

    private static final String TOKEN_SALT = "YOUR_TOKEN_SALT";

    /**
     * 渠道号
     */
    public static String getProductCode() {
        return "official";
    }

    /**
     * Appended to the web views' user agent.
     */
    public static String getUserAgent() {
        return " HaiTaoApp/1.2.8";
    }

    /**
     * Whether url is an http(s) page of the shop's own hosts: shop.example, mall.example and their
     * subdomains. Outside links open only such pages, and only they may steer the login view.
     */
    public static boolean isShopUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && (host.equals("shop.example") || host.endsWith(".shop.example")
                || host.equals("mall.example") || host.endsWith(".mall.example"));
    }

    /**
     * Token for the phone number: the MD5 (32 uppercase hex digits, Md5Utils) of the UTF-8 text
     * number + TOKEN_SALT. The server computes the same from the number it gets.
     */
    public static String computeSignature(String number) {
        return Md5Utils.md5(number + TOKEN_SALT, "utf-8");
    }
}
