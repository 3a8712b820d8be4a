package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrovan.haitao.*;
import com.evrovan.haitao.activity.FastLoginActivity;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.LoginEvent;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** What a user does on the login screens, and what the stand-in logs. */
final class Ui {
    private Ui() {
    }

    /** Each test starts and ends signed out, against the shop server replacement. */
    public abstract static class SignedOut {
        @Before
        public void signOut() {
            AppTestSupport.shop();
            UserSession.getInstance().logout();
        }

        @After
        public void signOutAgain() {
            UserSession.getInstance().logout();
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.idleUntil(() -> true);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rest of the last message the passport stand-in logged that starts with prefix. */
    static String logged(String prefix) {
        String rest = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PassportLoginManager")) {
            if (item.msg.startsWith(prefix)) {
                rest = item.msg.substring(prefix.length());
            }
        }
        return rest;
    }

    static String newPhone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Drops started activities until one of the class (null when none). */
    static Intent started(Activity a, Class<?> type) {
        AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(a).getNextStartedActivity();
            }
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(a).getNextStartedActivity();
    }

    static FastLoginActivity fastLogin(Intent intent) {
        return Robolectric.buildActivity(FastLoginActivity.class, intent).setup().get();
    }

    static Intent fastLoginIntent(String fromWhere) {
        return new Intent().putExtra("event", new LoginEvent(fromWhere, ""));
    }

    /** Requests a code for the phone, types the logged code, signs in, waits for navigation. */
    static Intent smsLogin(Activity a, String phone, Class<?> target) {
        type(a, R.id.et_phone, phone);
        click(a, R.id.tv_get_code);
        type(a, R.id.et_password, logged("SMS code for " + phone + ": "));
        click(a, R.id.btn_ok);
        return started(a, target);
    }

    /** The shop server's answer to the phone lookup (hub t=4) for a user id. */
    static String lookup(String uid) throws Exception {
        String u = "x";
        URL url = new URL(AppTestSupport.shop().baseUrl() + "hub?hub=accountV2&t=4&u=" + u
                + "&token=" + AppConfig.computeSignature(u) + "&uid=" + uid);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    static void assertStarted(Intent intent, Class<?> type) {
        assertTrue(String.valueOf(intent), intent != null && type.getName().equals(intent.getComponent().getClassName()));
    }
}
