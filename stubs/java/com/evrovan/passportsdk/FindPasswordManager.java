// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk;

import android.content.Context;

import org.json.JSONObject;

public class FindPasswordManager {
    private static final FindPasswordManager instance = new FindPasswordManager();

    public static FindPasswordManager getInstance(String clientId, String clientSecret) {
        return instance;
    }

    /** Issues (and logs) a code for the phone, as PassportLoginManager.sendSmsCode does. */
    public void sendSmsCode(Context context, String phone, String checkCode, String checkToken, IResponseUIListener listener) {
        PassportLoginManager.issueSmsCode(phone);
        PassportLoginManager.succeed(listener, new JSONObject());
    }
}
