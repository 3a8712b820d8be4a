/*
 * Tests the phone-binding and find-password screens. Both colour their OK button by whether the
 * form is complete. colour waits one second for the screen's refresh and compares the button's
 * ColorDrawable with a colour resource. The binding test builds a QQ user with a unique id and
 * PushActivity as origin, then binds a fresh phone with a code read from the log. The
 * find-password test covers the phone rule, the code countdown and the four fields that turn the
 * button red.
 */
package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.pojo.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J16 phone binding and J17 find password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindAndFindPwdTest extends Ui.SignedOut {
    /** The button's colour after the screen's next 1 s refresh. */
    private static void colour(Activity a, int colourId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The colour is read from the ColorDrawable background and compared with the resource
        // value.
        assertEquals(a.getResources().getColor(colourId), ((ColorDrawable) a.findViewById(R.id.btn_ok).getBackground()).getColor());
    }

    @Test
    public void phoneBindNeedsCodeAndProtocolThenBindsTheUser() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserid("qq" + System.nanoTime());
        user.setUniqname("qq_user");
        user.setLoginType(UserInfo.LOGIN_QQ);
        // The user is passed in as an extra, as the login screens do. PushActivity as origin sets
        // where a successful bind goes.
        Intent intent = new Intent().putExtra("event", new LoginEvent(PushActivity.TAG, "")).putExtra("userInfo", user);
        PhoneBindActivity a = Robolectric.buildActivity(PhoneBindActivity.class, intent).setup().get();
        // The button starts grey while the phone and code are empty.
        colour(a, R.color.bind_phone_gray);
        String phone = Ui.newPhone();
        Ui.type(a, R.id.et_phone, phone);
        Ui.click(a, R.id.btn_ok);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        Ui.click(a, R.id.tv_get_code);
        assertEquals("60秒后可重发", Ui.text(a, R.id.tv_get_code));
        Ui.type(a, R.id.et_password, Ui.logged("SMS code for " + phone + ": "));
        // Red once the phone and code are filled. The protocol box starts ticked, since clicking
        // it below turns the button grey.
        colour(a, R.color.bind_phone_red);

        // Unticking the box makes the button grey, and pressing OK then only toasts the protocol
        // message.
        Ui.click(a, R.id.checkbox);
        colour(a, R.color.bind_phone_gray);
        Ui.click(a, R.id.btn_ok);
        assertEquals(a.getString(R.string.bind_agree_protocol), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        Ui.click(a, R.id.checkbox);
        colour(a, R.color.bind_phone_red);

        // With the box ticked again, binding goes to PushActivity. The session user gets the
        // phone, and the lookup lists it.
        Ui.click(a, R.id.btn_ok);
        Ui.started(a, PushActivity.class);
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getUserid(), UserSession.getInstance().getUser().getUserid());
        assertEquals(phone, UserSession.getInstance().getUser().getTel());
        assertTrue(Ui.lookup(user.getUserid()).contains(phone));

        // The protocol link opens the web screen with type "protocol". The privacy link opens a
        // page by url.
        Ui.click(a, R.id.tv_protocol);
        Intent protocol = shadowOf(a).getNextStartedActivity();
        Ui.assertStarted(protocol, FindPwdWebActivity.class);
        assertEquals("protocol", protocol.getStringExtra("type"));
        Ui.click(a, R.id.tv_yinsi);
        assertEquals("http://company.example/private.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void findPwdRequestsCodeWithCountdownAndColoursButtonByFourFields() {
        FindPwdActivity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        Ui.click(a, R.id.tv_get_code);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // Twelve digits with a leading 2 are rejected, and the button stays enabled.
        Ui.type(a, R.id.et_phone, "238001380001");
        Ui.click(a, R.id.tv_get_code);
        assertEquals("手机号不合法！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.tv_get_code).isEnabled());
        String phone = Ui.newPhone();
        Ui.type(a, R.id.et_phone, phone);
        Ui.click(a, R.id.tv_get_code);
        assertEquals("60秒后可重发", Ui.text(a, R.id.tv_get_code));
        assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
        String code = Ui.logged("SMS code for " + phone + ": ");
        // The logged code is six digits.
        assertTrue(code.matches("\\d{6}"));

        // Grey until all four fields are filled. A repeat field of spaces does not count. Clearing
        // the phone turns the button grey again.
        colour(a, R.color.login_gray);
        Ui.type(a, R.id.et_password, code);
        Ui.type(a, R.id.et_set_pwd, "newpass1");
        colour(a, R.color.login_gray);
        Ui.type(a, R.id.et_rep_pwd, "   ");
        colour(a, R.color.login_gray);
        Ui.type(a, R.id.et_rep_pwd, "newpass1");
        colour(a, R.color.login_red);
        Ui.type(a, R.id.et_phone, "");
        colour(a, R.color.login_gray);
        // The countdown started about 65 s earlier, so by now the label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", Ui.text(a, R.id.tv_get_code));
    }
}
