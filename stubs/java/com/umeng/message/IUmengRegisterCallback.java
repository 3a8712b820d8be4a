// Stand-in for the Umeng push SDK (com.umeng.message), written from the app's callers.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
