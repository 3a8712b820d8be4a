// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Sign-in without a server: users are derived from the account or phone, SMS codes are issued
 * locally (and logged), and every answer is delivered on the main thread.
 */
public class PassportLoginManager {
    private static final String TAG = "PassportLoginManager";
    private static final int ERROR = -1;
    private static final PassportLoginManager instance = new PassportLoginManager();
    /** The last code issued for each phone. */
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();
    /** Wrong passwords by account, and the last check code issued for each token. */
    private static final Map<String, Integer> wrongPasswords = new HashMap<>();
    private static final Map<String, String> checkCodes = new HashMap<>();

    public static PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        return instance;
    }

    /**
     * Any account signs in with a password of 6 or more characters; a shorter one is wrong. After
     * 3 wrong passwords for an account every attempt fails with 20257 unless it brings the check
     * code that getCheckCode last issued for its token (each code is used once).
     */
    public void login(String account, String password, String checkCode, String checkToken, IResponseUIListener listener) {
        synchronized (wrongPasswords) {
            Integer wrong = wrongPasswords.get(account);
            if (wrong != null && wrong >= 3 && (checkCode == null || !checkCode.equals(checkCodes.remove(checkToken)))) {
                fail(listener, 20257, "请输入验证码");
            } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                wrongPasswords.put(account, wrong == null ? 1 : wrong + 1);
                fail(listener, "密码错误");
            } else {
                wrongPasswords.remove(account);
                succeed(listener, userJson(userId("account", account), account, null));
            }
        }
    }

    public void sendSmsCode(String phone, String checkCode, String checkToken, IResponseUIListener listener) {
        issueSmsCode(phone);
        succeed(listener, new JSONObject());
    }

    /** Succeeds only with the code last issued for this phone. */
    public void loginBySmsCode(String phone, String smsCode, String checkCode, String checkToken, IResponseUIListener listener) {
        String issued;
        synchronized (smsCodes) {
            issued = smsCodes.get(phone);
        }
        if (issued != null && issued.equals(smsCode)) {
            succeed(listener, userJson(userId("phone", phone), phone, null));
        } else {
            fail(listener, "验证码错误");
        }
    }

    /** Issues (and logs) a 4-digit check code for the token; the image is coloured from the token. */
    public void getCheckCode(String checkToken, final ImageDownloaderListener listener) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (wrongPasswords) {
            checkCodes.put(checkToken, code);
        }
        Log.i(TAG, "Check code for " + checkToken + ": " + code);
        final Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | String.valueOf(checkToken).hashCode());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSucc(bitmap);
            }
        });
    }

    static void issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (smsCodes) {
            smsCodes.put(phone, code);
        }
        Log.i(TAG, "SMS code for " + phone + ": " + code);
    }

    static String userId(String kind, String name) {
        return CommonUtil.String2MD5(kind + ":" + name).substring(0, 16);
    }

    /** The user as UserInfo reads it; sgid is a new session id each sign-in, a null unionid is left out. */
    static JSONObject userJson(String userid, String uniqname, String unionid) {
        try {
            JSONObject user = new JSONObject();
            user.put("userid", userid);
            user.put("uniqname", uniqname);
            user.put("large_avatar", "");
            user.put("sgid", CommonUtil.String2MD5(userid + ":" + System.currentTimeMillis()));
            user.put("unionid", unionid);
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void succeed(final IResponseUIListener listener, final JSONObject response) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(response);
            }
        });
    }

    static void fail(final IResponseUIListener listener, final String message) {
        fail(listener, ERROR, message);
    }

    static void fail(final IResponseUIListener listener, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(code, message);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
