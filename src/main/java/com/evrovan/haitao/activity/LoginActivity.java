/*
 * Handles the login screen: account and password sign-in plus QQ and Weibo sign-in through the
 * passport SDK. Two text watchers track whether the phone and password fields are empty and toggle
 * the login button's clickability. Every successful SDK reply goes to handleLoginResult, which
 * parses it into UserInfo, and then to checkPhoneBinding. That asks the server whether a phone is
 * bound and then either stores the session and navigates with loginEvent or opens
 * PhoneBindActivity. Third-party results come back through onActivityResult, which forwards them
 * to the SDK with uiListener, the listener set by the latest QQ or Weibo login.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrovan.haitao.R;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.ReturnData;
import com.evrovan.haitao.pojo.TelNumber;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.util.LoginNavigator;
import com.evrovan.haitao.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.CommonUtil;

import org.json.JSONObject;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private final static String TAG = LoginActivity.class.getSimpleName();

    private ImageView clearButton;
    private ImageView backButton;
    private Button loginButton;
    private ImageView qqButton;
    private ImageView weiboButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView forgetPwdText;
    private TextView codeLoginText;
    private TextView moreText;
    /**
     * Event received in the "event" extra, or null. It is passed to LoginNavigator after a bound
     * login, or to PhoneBindActivity otherwise.
     */
    private LoginEvent loginEvent;

    PassportLoginManager loginManager;
    /**
     * Trimmed account from the last login click; handleLoginResult reads it later, after the
     * asynchronous SDK reply.
     */
    private String account;

    /**
     * Both flags start true and are updated by the two text watchers. The login button is made
     * clickable only when both are false.
     */
    boolean phoneEmpty = true;
    boolean passwordEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("event")) {
            loginEvent = (LoginEvent) intent.getSerializableExtra("event");
        }

        // Login manager keyed by channel id and client secret; login() uses it for account and
        // password sign-in.
        loginManager = PassportLoginManager.getInstance(this, AppConfig.channelId, AppConfig.clientSecret);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        codeLoginText = (TextView) findViewById(R.id.tv_code_login);
        moreText = (TextView) findViewById(R.id.tv_more);
        qqButton = (ImageView) findViewById(R.id.iv_qq);
        weiboButton = (ImageView) findViewById(R.id.iv_weibo);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // The clear button starts hidden; the phone watcher shows it once the field has text.
        clearButton.setVisibility(View.INVISIBLE);

        forgetPwdText.setOnClickListener(this);
        codeLoginText.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher. A non-empty password enables the button only if the
                // phone field is also non-empty, and clearing the password always disables it.
                if (s.length() > 0) {
                    passwordEmpty = false;
                    if (!phoneEmpty) {
                        setLoginButtonEnabled(true);
                    } else {
                        setLoginButtonEnabled(false);
                    }
                } else {
                    passwordEmpty = true;
                    setLoginButtonEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                // Clearing triggers afterTextChanged with empty text, which hides this button and
                // disables login.
                phoneEdit.getText().clear();
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, FindPwdWebActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                //登陆
                account = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                // validateInput shows its own toast on failure. The first attempt sends no captcha
                // values.
                if (validateInput(account, password)) {
                    login(account, password, null, null);
                }
                break;
            case R.id.tv_code_login:
                //验证码登陆
                LoginEvent loginEvent = new LoginEvent(HomeActivity.TAG, "");
                Intent codeLoginIntent = new Intent(this, FastLoginActivity.class);
                codeLoginIntent.putExtra("event", loginEvent);
                startActivity(codeLoginIntent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.iv_qq:
                loginWithQq();
                break;
            case R.id.iv_weibo:
                loginWithWeibo();
                break;
        }
    }

    /**
     * Maps the SDK's JSON reply onto UserInfo with Gson and tags it with the login type. Account
     * logins use the typed account both as the stored unique name and as the phone lookup key. QQ
     * and Weibo logins use the returned user id. Any other type stops here.
     */
    private void handleLoginResult(JSONObject response, int loginType) {
        String jsonString = response.toString();
        Gson gson = new Gson();
        UserInfo userInfo = gson.fromJson(jsonString, UserInfo.class);
        userInfo.setLoginType(loginType);

        if (loginType == UserInfo.LOGIN_ACCOUNT) {
            userInfo.setUniqname(account);
            checkPhoneBinding(account, userInfo);
        } else if (UserInfo.LOGIN_QQ == loginType) {
            checkPhoneBinding(userInfo.getUserid(), userInfo);
        } else if (UserInfo.LOGIN_WEIBO == loginType) {
            checkPhoneBinding(userInfo.getUserid(), userInfo);
        }
    }

    /**
     * Asks the server, by tag and user id, whether a phone number is bound to this user.
     */
    private void checkPhoneBinding(String tag, final UserInfo userInfo) {
        // A failed lookup shows the login-failed toast.
        RetrofitClient.getInstance().loginByTel(this, tag, userInfo.getUserid(), new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                handleTelResult((ReturnData<TelNumber>) o);
            }

            // Code "1" takes the bound path: the phone number goes into userInfo, the user is
            // stored in UserSession, and navigation and a success toast follow. If the number is
            // missing, the session is not set but navigation still happens. Any other code,
            // including null, opens PhoneBindActivity with the event and the user info. A null
            // reply does nothing.
            public void handleTelResult(ReturnData<TelNumber> data) {
                if (null != data) {
                    if ("1".equals(data.getCode())) {
                        //已经绑定
                        TelNumber telNumber = data.getData();
                        if (null != telNumber) {
                            String tel = telNumber.getTel();
                            userInfo.setTel(tel);
                            UserSession.getInstance().setUser(userInfo);
                        }

                        //跳转
                        LoginNavigator.navigateAfterLogin(LoginActivity.this, loginEvent);
                        Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        //未绑定
                        Intent intent = new Intent(LoginActivity.this, PhoneBindActivity.class);
                        intent.putExtra("event", loginEvent);
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                    }
                }
            }

        });

    }

    /**
     * First called with null captcha values. On error code 20257 it shows a captcha dialog whose
     * input calls login again with the same account and password plus the entered code and token,
     * so this can repeat until success or another error. Other errors show the SDK's message in a
     * toast.
     */
    private void login(final String account, final String password, String vcode, String captchaToken) {
        loginManager.login(account, password, vcode, captchaToken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    handleLoginResult(response, UserInfo.LOGIN_ACCOUNT);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (errorCode == 20257) {//需要输入验证码
                    // The dialog's fetch token is the MD5 of the current millisecond count as
                    // decimal text; e.g. 123456 becomes the MD5 of "123456".
                    String fetchToken = CommonUtil.String2MD5(System.currentTimeMillis() + "");
                    //获取并显示验证码
                    final PassportDialogCheckCode checkCodeDialog = new PassportDialogCheckCode(LoginActivity.this, AppConfig.channelId, AppConfig.clientSecret, fetchToken);
                    checkCodeDialog.setCheckCodeListener(new PassportDialogCheckCode.CheckCodeListener() {
                        @Override
                        public void onCheckCodeInput(final String vcode, String captchaToken) {
                            login(account, password, vcode, captchaToken);
                            // The dialog is cancelled as soon as the retry starts, not after it
                            // finishes.
                            checkCodeDialog.cancel();

                        }
                    });
                    checkCodeDialog.show();

                } else {
                    Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The account is checked first, so at most one toast shows. Both strings arrive trimmed, so
     * input of only spaces counts as empty.
     */
    private boolean validateInput(String account, String password) {
        if (!validateAccount(account)) {
            return false;
        } else if (TextUtils.isEmpty(password)) {
            //密码不能为空！
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean validateAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            //账号不能为空
            Toast.makeText(this, "账号不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Listener of the most recent QQ or Weibo login. It stays null until one starts, and
     * onActivityResult forwards results only when it is set.
     */
    IResponseUIListener uiListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (uiListener != null) {
            // Third-party login returns through an activity result. The factory routes it to
            // uiListener, whose callbacks then run handleLoginResult or show a toast.
            LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, uiListener);
        }

    }

    /**
     * Builds a UserEntity with app ids, channel credentials and find-password options, creates a
     * QQ login manager and starts it.
     */
    private void loginWithQq() {

        LoginManagerFactory sdkFactory = LoginManagerFactory.getInstance(this);
        UserEntity entity = new UserEntity();
        //填写QQ的AppID
        entity.setQqMobileAppId(AppConfig.wechatAppId);
        entity.setQqWapAppId(AppConfig.wechatAppId);
        //填写渠道ID
        entity.setClientId(AppConfig.channelId);
        //填写渠道秘钥
        entity.setClientSecret(AppConfig.clientSecret);

        entity.setFindPasswordDestroyFlag(true);
        //填写找回密码结束是否回跳
        entity.setFindPasswordReturnUrl("https://account.evrovan.com");
        ILoginManager manager = sdkFactory.createLoginManager(this, entity, LoginManagerFactory.ProviderType.QQ);
        //设置登录成功和失败的回调

        uiListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    handleLoginResult(response, UserInfo.LOGIN_QQ);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        };

        manager.login(this, null, uiListener, true);

    }

    /**
     * Same flow as loginWithQq, using the Weibo provider and the Weibo app id setters. Its
     * listener replaces any earlier one in uiListener.
     */
    private void loginWithWeibo() {

        LoginManagerFactory sdkFactory = LoginManagerFactory.getInstance(this);
        UserEntity entity = new UserEntity();
        //填写微博的AppID
        entity.setWeiboMobileAppId(AppConfig.qqAppId);
        entity.setWeiboWapAppId(AppConfig.qqAppId);
        //填写渠道ID
        entity.setClientId(AppConfig.channelId);
        //填写渠道秘钥
        entity.setClientSecret(AppConfig.clientSecret);

        entity.setFindPasswordDestroyFlag(true);
        //填写找回密码结束是否回跳
        entity.setFindPasswordReturnUrl("https://account.evrovan.com");
        ILoginManager manager = sdkFactory.createLoginManager(this, entity, LoginManagerFactory.ProviderType.WEIBO);
        //设置登录成功和失败的回调

        uiListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    handleLoginResult(response, UserInfo.LOGIN_WEIBO);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        };

        manager.login(this, null, uiListener, true);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Watches the phone field. Non-empty text shows the clear button and enables login only if
        // a password is present; empty text hides the button and disables login.
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            phoneEmpty = false;
            if (!passwordEmpty) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        } else {
            phoneEmpty = true;
            clearButton.setVisibility(View.INVISIBLE);
            setLoginButtonEnabled(false);
        }
    }

    /**
     * Only clickability changes; the button's appearance is not touched here.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setClickable(true);
        } else {
            loginButton.setClickable(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

}
