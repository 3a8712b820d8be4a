/*
 * Tests the account login screen: password login, QQ and Weibo sign-in, the check-code dialog
 * after repeated wrong passwords, empty-field toasts and the links to other screens. start opens
 * the screen with HomeActivity as origin. login types both fields and taps the button. user checks
 * that origin was passed on and takes the UserInfo from a phone-binding intent. Accounts are named
 * with System.nanoTime so each test begins with an account no earlier login has touched.
 */
package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.evrovan.haitao.*;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.pojo.*;
import com.evrovan.haitao.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** J15: account, QQ and Weibo login, the check-code dialog, the links. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Ui.SignedOut {
    private static LoginActivity start() {
        Intent intent = new Intent().putExtra("event", new LoginEvent(HomeActivity.TAG, ""));
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * With a null target nothing is awaited, and the caller checks the toast or dialog itself.
     */
    private static Intent login(LoginActivity a, String account, String password, Class<?> target) {
        Ui.type(a, R.id.et_phone, account);
        Ui.type(a, R.id.et_password, password);
        Ui.click(a, R.id.btn_login);
        return target == null ? null : Ui.started(a, target);
    }

    private static UserInfo user(Intent bind) {
        // The bind intent must pass the original HomeActivity origin along unchanged.
        assertEquals(HomeActivity.TAG, ((LoginEvent) bind.getSerializableExtra("event")).getFromWhere());
        return (UserInfo) bind.getSerializableExtra("userInfo");
    }

    @Test
    public void unboundAccountGoesToPhoneBindingThenSignsInAndQqWeiboCheckTheirPhone() {
        LoginActivity a = start();
        String account = "user" + System.nanoTime();
        Intent bind = login(a, account, "secret1", PhoneBindActivity.class);
        UserInfo user = user(bind);
        assertEquals(account, user.getUniqname());
        assertEquals(UserInfo.LOGIN_ACCOUNT, user.getLoginType());
        // The user id is the first 16 hex chars of the MD5 of "account:" plus the account name.
        assertEquals(CommonUtil.String2MD5("account:" + account).substring(0, 16), user.getUserid());
        // Until a phone is bound, no session is opened.
        assertNull(UserSession.getInstance().getUser());

        // The bind intent is replayed into PhoneBindActivity, and an SMS login there binds a fresh
        // phone. Logging out afterwards lets the second login start signed out.
        PhoneBindActivity b = Robolectric.buildActivity(PhoneBindActivity.class, bind).setup().get();
        String phone = Ui.newPhone();
        Ui.smsLogin(b, phone, HomeActivity.class);
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast());
        UserSession.getInstance().logout();

        // Once a phone is bound, the same credentials go straight to HomeActivity.
        Intent home = login(a, account, "secret1", HomeActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(account, UserSession.getInstance().getUniqname());
        assertEquals(phone, UserSession.getInstance().getUser().getTel());

        // QQ and Weibo users without a phone are sent to binding too, each with its own login type
        // and a distinct user id.
        Ui.click(a, R.id.iv_qq);
        UserInfo qq = user(Ui.started(a, PhoneBindActivity.class));
        assertEquals(UserInfo.LOGIN_QQ, qq.getLoginType());
        assertNotNull(qq.getUnionid());
        Ui.click(a, R.id.iv_weibo);
        UserInfo weibo = user(Ui.started(a, PhoneBindActivity.class));
        assertEquals(UserInfo.LOGIN_WEIBO, weibo.getLoginType());
        assertTrue(!qq.getUserid().equals(weibo.getUserid()));
    }

    @Test
    public void threeWrongPasswordsBringTheCheckCodeDialog() {
        LoginActivity a = start();
        String account = "user" + System.nanoTime();
        // Each of the three wrong passwords toasts. The fourth attempt, even with the right
        // password, shows the dialog instead of signing in.
        for (int i = 0; i < 3; i++) {
            login(a, account, "12345", null);
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        }
        login(a, account, "secret1", null);
        PassportDialogCheckCode dialog = (PassportDialogCheckCode) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Called so the check-code image can load before its drawable is checked.
        AppTestSupport.idleUntil(() -> true);
        assertNotNull(((ImageView) dialog.findViewById(R.id.passport_dialog_checkcode_iv)).getDrawable());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.passport_dialog_checkcode_et)).setText("wrong");
        // A wrong code closes this dialog and shows a new one, which is waited for by identity.
        dialog.findViewById(R.id.passport_dialog_checkcode_commit).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        PassportDialogCheckCode again = (PassportDialogCheckCode) ShadowDialog.getLatestDialog();
        assertTrue(!dialog.isShowing() && again.isShowing());

        AppTestSupport.idleUntil(() -> true);
        // The log line ends in ": " followed by the code, so the piece after the split is the
        // code.
        String code = Ui.logged("Check code for ").split(": ")[1];
        ((EditText) again.findViewById(R.id.passport_dialog_checkcode_et)).setText(code);
        again.findViewById(R.id.passport_dialog_checkcode_commit).performClick();
        // The right code finishes the login. The account is still unbound, so the login leads to
        // binding, and the dialog is dismissed.
        assertEquals(account, user(Ui.started(a, PhoneBindActivity.class)).getUniqname());
        assertTrue(!again.isShowing());
    }

    @Test
    public void emptyFieldsShowToastsAndLinksOpenTheirScreens() {
        LoginActivity a = start();
        // An empty account is caught first, and an empty password next. Neither starts a screen.
        login(a, "", "secret1", null);
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        login(a, "someone", "", null);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Ui.click(a, R.id.tv_forget_pwd);
        Ui.assertStarted(shadowOf(a).getNextStartedActivity(), FindPwdWebActivity.class);
        // The code-login link opens the fast-login screen with the same origin.
        Ui.click(a, R.id.tv_code_login);
        Intent code = shadowOf(a).getNextStartedActivity();
        Ui.assertStarted(code, FastLoginActivity.class);
        assertEquals(HomeActivity.TAG, ((LoginEvent) code.getSerializableExtra("event")).getFromWhere());
        Ui.click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }
}
