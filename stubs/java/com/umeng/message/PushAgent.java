// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers. Receives no pushes.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** No messages arrive, so the channel is not kept. */
    public void setMessageChannel(String channel) {
    }

    /** Registration succeeds at once with a device token derived from the package name. */
    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString());
    }
}
