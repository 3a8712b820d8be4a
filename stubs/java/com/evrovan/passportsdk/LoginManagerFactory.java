// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.CommonUtil;

/**
 * Third-party sign-in without the QQ or Weibo app: login completes at once with a user derived
 * from the provider and its app id.
 */
public class LoginManagerFactory {
    private static final LoginManagerFactory instance = new LoginManagerFactory();

    public enum ProviderType {
        QQ, WEIBO
    }

    public static LoginManagerFactory getInstance(Context context) {
        return instance;
    }

    public ILoginManager createLoginManager(Context context, final UserEntity entity, final ProviderType type) {
        return new ILoginManager() {
            @Override
            public void login(Activity activity, Object params, IResponseUIListener listener, boolean isNeedRefresh) {
                String appId = type == ProviderType.QQ ? entity.getQqMobileAppId() : entity.getWeiboMobileAppId();
                String openId = CommonUtil.String2MD5(type + ":" + entity.getClientId() + ":" + appId);
                String name = type.name().toLowerCase() + "_" + openId.substring(0, 6);
                PassportLoginManager.succeed(listener,
                        PassportLoginManager.userJson(PassportLoginManager.userId(type.name(), openId), name, openId));
            }
        };
    }

    /** No other activity is opened, so there is no result to pass on. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
    }
}
