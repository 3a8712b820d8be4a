/*
 * Holds the current user in memory, restores it from preferences in init, writes it back in
 * setUser, and in logout wipes it together with the session id and all WebView cookies. init must
 * be called once with a context before getUser can return the saved user; getInstance alone leaves
 * it null. Login status is read separately from the WebView cookie, not from the stored user.
 */
package com.evrovan.haitao.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.util.PrefsUtils;

public class UserSession {
    private static volatile UserSession instance;
    private static final String TAG = UserSession.class.getSimpleName();

    private Context context;
    private UserInfo user;

    private UserSession() {
    }

    public void init(Context context) {
        this.context = context;
        String jsonString = PrefsUtils.getSetting("sp_user_info", "");
        // An empty value, which is what logout writes, leaves user untouched, so it stays null.
        if (!TextUtils.isEmpty(jsonString))
            user = new Gson().fromJson(jsonString, new TypeToken<UserInfo>() {
            }.getType());
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getUniqname() {
        return user != null ? user.getUniqname() : null;
    }

    public String getLargeAvatar() {
        return user != null ? user.getLarge_avatar() : null;
    }


    /**
     * A null argument is ignored, so this cannot clear the user; logout does that.
     */
    public void setUser(UserInfo user) {
        if (user != null) {
            this.user = user;
            PrefsUtils.putSetting("sp_user_info", this.user.toString());
        }
    }

    public void logout() {
        user = null;
        PrefsUtils.putSetting("sp_user_info", "");
        AppConfig.sessionId = null;

        // CookieSyncManager.getInstance throws unless createInstance has run, which is why
        // createInstance comes first.
        CookieSyncManager.createInstance(HaiTaoApp.getInstance());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public boolean isLoggedIn() {
        String cookie = CookieManager.getInstance()
                .getCookie("https://shop.example/haitao2/h5/release/index.html?key=20170614143055360");
        // True only when the cookie string exists and contains the haitao_userid name, regardless
        // of whether a UserInfo is held.
        return !TextUtils.isEmpty(cookie) && cookie.contains("haitao_userid");
    }
}
