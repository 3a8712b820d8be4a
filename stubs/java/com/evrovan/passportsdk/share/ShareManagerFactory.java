// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

/** Every target counts as installed and every share reports success on the main thread. */
public class ShareManagerFactory {
    private static final ShareManagerFactory instance = new ShareManagerFactory();

    public enum ProviderType {
        QQ, WECHAT, WEIBO
    }

    public static ShareManagerFactory getInstance(Context context) {
        return instance;
    }

    public IShareManager createShareManager(AppidObject appidObject, ProviderType type) {
        return new IShareManager() {
            @Override
            public boolean isInstalled() {
                return true;
            }

            @Override
            public void share(Object shareObject, final IResponseUIListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(new JSONObject());
                    }
                });
            }

            @Override
            public void destroy() {
            }
        };
    }
}
