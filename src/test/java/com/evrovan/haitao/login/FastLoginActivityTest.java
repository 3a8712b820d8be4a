/*
 * Tests the SMS-code login screen, starting each test signed out through the Ui.SignedOut base.
 * The screen is driven with Ui helpers. Codes sent are read back from the log with Ui.logged.
 * Timed behaviour is advanced by idling the Robolectric main looper. Results are checked through
 * toasts, the next started intent and UserSession. The tests also cover the CountdownTimer behind
 * the code button, the logo tap counter, the phone-number rule and how LoginNavigator picks a
 * target from the origin tag.
 */
package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.fragment.MineFragment;
import com.evrovan.haitao.pojo.*;
import com.evrovan.haitao.util.*;
import com.evrovan.passportsdk.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J14: phone and SMS-code login, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginActivityTest extends Ui.SignedOut {
    @Test
    public void smsLoginOfBoundPhoneNavigatesAndUnboundPhoneIsBoundFirst() throws Exception {
        FastLoginActivity a = Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG));
        Intent home = Ui.smsLogin(a, "13800138000", HomeActivity.class);
        // The bit test shows that the home intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        UserInfo user = UserSession.getInstance().getUser();
        assertEquals("56327b116b0bc7dd", user.getUserid());
        assertEquals("13800138000", user.getTel());
        assertEquals(UserInfo.LOGIN_PHONE, user.getLoginType());

        // For a phone no test has used, the expected user id is the first 16 hex chars of the MD5
        // of "phone:" plus the number. Before login, the lookup for that id reports no bound
        // phone, so the login has to bind it.
        String phone = Ui.newPhone();
        String uid = CommonUtil.String2MD5("phone:" + phone).substring(0, 16);
        assertTrue(Ui.lookup(uid).contains("no phone bound"));
        FastLoginActivity b = Ui.fastLogin(Ui.fastLoginIntent(WebActivity.TAG));
        Ui.smsLogin(b, phone, WebActivity.class);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, UserSession.getInstance().getUser().getUserid());
        assertEquals(phone, UserSession.getInstance().getUser().getTel());
        // After login the lookup lists the phone, so it was bound during sign-in.
        assertTrue(Ui.lookup(uid).contains(phone));
    }

    @Test
    public void phoneAndCodeMistakesShowTheirToastAndSignInNobody() {
        FastLoginActivity a = Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG));
        Ui.click(a, R.id.tv_get_code);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the rule. No code is sent: the label stays unchanged and no log line
        // appears.
        Ui.type(a, R.id.et_phone, "1380013800");
        Ui.click(a, R.id.tv_get_code);
        assertEquals("手机号不合法！", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", Ui.text(a, R.id.tv_get_code));
        assertNull(Ui.logged("SMS code for"));
        // The login button checks the phone before the code, so it shows the same toast.
        Ui.click(a, R.id.btn_ok);
        assertEquals("手机号不合法！", ShadowToast.getTextOfLatestToast());

        String phone = Ui.newPhone();
        Ui.type(a, R.id.et_phone, phone);
        Ui.click(a, R.id.btn_ok);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        Ui.click(a, R.id.tv_get_code);
        String code = Ui.logged("SMS code for " + phone + ": ");
        // Any six digits other than the real code will do. When the real code is 000000, 000001 is
        // used instead.
        Ui.type(a, R.id.et_password, code.equals("000000") ? "000001" : "000000");
        Ui.click(a, R.id.btn_ok);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code must neither navigate nor start a session.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(UserSession.getInstance().getUser());
    }

    @Test
    public void codeRequestCountsDownSixtySecondsThenCanBeRepeated() {
        FastLoginActivity a = Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG));
        TextView getCode = (TextView) a.findViewById(R.id.tv_get_code);
        Ui.type(a, R.id.et_phone, "13800138000");
        Ui.click(a, R.id.tv_get_code);
        // A valid request starts a 60 s countdown, disables the button and moves focus to the code
        // field.
        assertEquals("60秒后可重发", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        assertTrue(a.findViewById(R.id.et_password).hasFocus());
        // After 10 s the label reads 50. After 50 s more, at 60 in all, the original text and the
        // enabled state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后可重发", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        Ui.click(a, R.id.tv_get_code);
        assertEquals("60秒后可重发", getCode.getText().toString());

        // The timer itself: cancel restores the view at once and stops the ticks.
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // A 3000 ms run with 1000 ms ticks. start returns the timer itself, and the first idle
        // shows the first tick, "3秒".
        CountdownTimer timer = new CountdownTimer(3000, 1000, view).start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3秒后可重发", view.getText().toString());
        assertFalse(timer.isFinished());
        // The view is disabled by hand so that its re-enabling proves cancel restored it.
        view.setEnabled(false);
        timer.cancel();
        // Idling past where the remaining ticks would fire shows that no tick rewrote the label
        // after cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", view.getText().toString());
        assertTrue(view.isEnabled() && timer.isFinished());
    }

    @Test
    public void eighthQuickLogoTapOpensBuildInfoAndOtherLoginOpensLogin() {
        FastLoginActivity a = Ui.fastLogin(Ui.fastLoginIntent(MineFragment.TAG));
        // Each loop first checks that nothing has started yet. Eight taps 150 ms apart span 1.05
        // s, inside the 1.5 s window.
        for (int i = 0; i < 8; i++) {
            assertNull("tap " + i, shadowOf(a).getNextStartedActivity());
            Ui.click(a, R.id.iv_logo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        Ui.assertStarted(shadowOf(a).getNextStartedActivity(), BuildInfoActivity.class);
        // A tap straight after the screen opens does not open it again.
        Ui.click(a, R.id.iv_logo);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Slow taps (a window of 1.5 s from the first) never add up.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            Ui.click(a, R.id.iv_logo);
        }
        assertNull(shadowOf(a).getNextStartedActivity());

        Ui.click(a, R.id.tv_other_login);
        Intent login = shadowOf(a).getNextStartedActivity();
        Ui.assertStarted(login, LoginActivity.class);
        // The origin tag travels on to LoginActivity unchanged inside the LoginEvent.
        assertEquals(MineFragment.TAG, ((LoginEvent) login.getSerializableExtra("event")).getFromWhere());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void phoneRuleAndNavigationByOrigin() {
        assertTrue(CollectionUtils.isValidPhone("13800138000"));
        // Rejected cases: ten digits, twelve digits, a leading 2, a letter, and a leading space.
        for (String bad : new String[]{"1380013800", "138001380001", "23800138000", "1380013800a", " 13800138000"}) {
            assertFalse(bad, CollectionUtils.isValidPhone(bad));
        }

        FastLoginActivity a = Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG));
        // Pairs are matched by index. MineFragment and a null origin both lead to HomeActivity,
        // and every target is started with CLEAR_TOP.
        String[] origins = {HomeActivity.TAG, WebActivity.TAG, PushActivity.TAG, MineFragment.TAG, null};
        Class<?>[] targets = {HomeActivity.class, WebActivity.class, PushActivity.class, HomeActivity.class, HomeActivity.class};
        for (int i = 0; i < origins.length; i++) {
            LoginNavigator.navigateAfterLogin(a, new LoginEvent(origins[i], ""));
            Intent next = shadowOf(a).getNextStartedActivity();
            Ui.assertStarted(next, targets[i]);
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
