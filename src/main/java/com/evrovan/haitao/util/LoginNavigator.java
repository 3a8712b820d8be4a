/*
 * After a login, sends the user back to the screen the login started from, then broadcasts the
 * login event on the shared bus. The origin is the event's fromWhere value compared against each
 * activity's TAG constant. Every target is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing
 * instance comes forward and the activities above it are cleared.
 */
package com.evrovan.haitao.util;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.haitao.activity.HomeActivity;
import com.evrovan.haitao.activity.PushActivity;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.pojo.LoginEvent;

public class LoginNavigator {
    private static final String TAG = LoginNavigator.class.getSimpleName();

    public static void navigateAfterLogin(Activity activity, LoginEvent loginEvent) {
        if (HomeActivity.TAG.equals(loginEvent.getFromWhere())) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else if (WebActivity.TAG.equals(loginEvent.getFromWhere())) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else if (PushActivity.TAG.equals(loginEvent.getFromWhere())) {
            Intent intent = new Intent(activity, PushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

        // Subscribers get the same event whichever screen was chosen.
        BusHolder.getBus().post("tag_login", loginEvent);
    }
}
