// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Every target counts as installed and every share reports success on the main thread. Each share
 * is logged (tag ShareManagerFactory) with the provider and the share object's fields, thumbnails
 * as their size.
 */
public class ShareManagerFactory {
    private static final String TAG = "ShareManagerFactory";
    private static final ShareManagerFactory instance = new ShareManagerFactory();

    public enum ProviderType {
        QQ, WECHAT, WEIBO
    }

    public static ShareManagerFactory getInstance(Context context) {
        return instance;
    }

    public IShareManager createShareManager(AppidObject appidObject, final ProviderType type) {
        return new IShareManager() {
            @Override
            public boolean isInstalled() {
                return true;
            }

            @Override
            public void share(Object shareObject, final IResponseUIListener listener) {
                Log.i(TAG, type + describe(shareObject));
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

    private static String describe(Object shareObject) {
        StringBuilder text = new StringBuilder();
        for (Field field : shareObject.getClass().getFields()) {
            Object value;
            try {
                value = field.get(shareObject);
            } catch (IllegalAccessException e) {
                value = e;
            }
            if (value instanceof byte[]) {
                value = BitmapFactory.decodeByteArray((byte[]) value, 0, ((byte[]) value).length);
            }
            if (value instanceof Bitmap) {
                value = ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
            }
            text.append(' ').append(field.getName()).append('=').append(value);
        }
        return text.toString();
    }
}
