/*
 * Logs a user in by phone number and SMS code through the passport SDK, then logs into the shop
 * backend with the result. Clicks on the code link and the OK button read and validate the phone
 * field, then call requestSmsCode or loginWithSmsCode; both retry through a check-code dialog when
 * the SDK fails with code 20257. A passport success goes to loginWithUserInfo, which either saves
 * the user in UserSession and navigates on, or falls back to bindUserTel. The phoneNumber and
 * smsCode fields are shared by the click handler, the dialog retries and the binding call, so they
 * hold the values read by the last click.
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
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.pojo.LoginEvent;
import com.evrovan.haitao.pojo.ReturnData;
import com.evrovan.haitao.pojo.TelNumber;
import com.evrovan.haitao.pojo.UserInfo;
import com.evrovan.haitao.util.CollectionUtils;
import com.evrovan.haitao.util.CountdownTimer;
import com.evrovan.haitao.util.LoginNavigator;
import com.evrovan.haitao.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;

import org.json.JSONObject;

import rx.Subscriber;

public class FastLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private static final String TAG = FastLoginActivity.class.getSimpleName();

    private EditText phoneInput;
    private ImageView clearButton;
    private EditText smsCodeInput;
    private TextView getCodeView;
    private Button okButton;
    private TextView otherLoginView;
    private ImageView logoView;
    private ImageView backIcon;

    /**
     * Created on the first code request and released in onDestroy; it drives the countdown shown
     * on the get-code view.
     */
    CountdownTimer countDownTimer;
    private String phoneNumber;
    private String smsCode;
    private String loginType;
    /**
     * Optional event from the launching intent, possibly null; it is forwarded to LoginActivity
     * and to LoginNavigator after a successful login.
     */
    private LoginEvent loginEvent;
    PassportLoginManager loginManager;
    /**
     * lastClickTime and clickCount hold the state of the hidden logo-tap gesture checked by
     * isRapidTapTriggered; a lastClickTime of zero means no tap has been seen yet.
     */
    long lastClickTime;
    int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                loginType = intent.getStringExtra("type");
            }
            if (intent.hasExtra("event")) {
                loginEvent = (LoginEvent) intent.getSerializableExtra("event");
            }

        }
        loginManager = PassportLoginManager.getInstance(this, AppConfig.channelId, AppConfig.clientSecret);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        // Leaving the phone field hides the clear icon entirely (GONE); typing makes it visible
        // again through afterTextChanged.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    clearButton.setVisibility(View.GONE);
                }

            }
        });
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        smsCodeInput = (EditText) findViewById(R.id.et_password);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        okButton = (Button) findViewById(R.id.btn_ok);
        otherLoginView = (TextView) findViewById(R.id.tv_other_login);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        backIcon = (ImageView) findViewById(R.id.iv_back);

        okButton.setText("快速登录");
        otherLoginView.setVisibility(View.VISIBLE);

        backIcon.setOnClickListener(this);
        logoView.setOnClickListener(this);
        phoneInput.addTextChangedListener(this);
        otherLoginView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The clear icon starts INVISIBLE, so it keeps its space in the layout until the phone
        // field has text.
        clearButton.setVisibility(View.INVISIBLE);
        if (UserSession.getInstance().isLoggedIn()) {
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_logo:
                // Opens the build info screen only after a rapid burst of taps on the logo.
                if (isRapidTapTriggered()) {
                    startActivity(new Intent(this, BuildInfoActivity.class));
                }
                break;
            case R.id.iv_clear:
                phoneInput.getText().clear();
                break;
            case R.id.tv_get_code:
                phoneNumber = phoneInput.getText().toString().trim();
                // validatePhone reports both kinds of failure with its own toast, so nothing more
                // is needed here.
                if (validatePhone(phoneNumber)) {
                    // The first request passes no check code or token; in this class those come
                    // only from the dialog retry.
                    requestSmsCode(phoneNumber, null, null);
                    focusSmsCodeInput();
                }
                break;
            case R.id.btn_ok:
                phoneNumber = phoneInput.getText().toString().trim();
                smsCode = smsCodeInput.getText().toString().trim();
                if (validatePhone(phoneNumber) && validateCode(smsCode)) {
                    loginWithSmsCode(phoneNumber, smsCode, null, null);
                }
                break;
            case R.id.tv_other_login:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("event", loginEvent);
                // CLEAR_TOP brings back an existing LoginActivity in the task instead of adding
                // another one, and the event goes with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
        }
    }

    private void focusSmsCodeInput() {
        smsCodeInput.setCursorVisible(true);
        smsCodeInput.setFocusable(true);
        smsCodeInput.setFocusableInTouchMode(true);
        smsCodeInput.requestFocus();
    }


    /**
     * Counts taps measured from the first tap of a window, not from the previous tap. Example: a
     * tap at t=0 stores the time with a count of 0. Taps 2 to 8 within 1500 ms of t=0 raise the
     * count to 7, and the eighth tap returns true. After a trigger the count stays at 7, so more
     * quick taps reach 8 and beyond without firing. Only a tap 1500 ms or more after the window
     * start resets the count to 0 and opens a new window.
     */
    private boolean isRapidTapTriggered() {
        boolean tapTrigger = false;
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            clickCount = 0;
            return tapTrigger;
        }

        if (System.currentTimeMillis() - lastClickTime < 1500) {
            clickCount = clickCount + 1;
            if (clickCount == 7) {
                lastClickTime = System.currentTimeMillis();
                tapTrigger = true;
                return tapTrigger;
            }
        } else {
            lastClickTime = System.currentTimeMillis();
            clickCount = 0;
        }
        return tapTrigger;
    }


    private void requestSmsCode(final String phone, String vercode, String vertoken) {
        // The send attempt is tracked before the request; success is tracked separately in
        // onSuccess.
        AnalyticsTracker.getInstance().trackSendCodeCount(phone);
        // The countdown starts before the SDK answers. If a countdown is already running,
        // startCountDown leaves it alone, so a retry from the dialog does not restart it.
        startCountDown();
        loginManager.sendSmsCode(phone, vercode, vertoken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                AnalyticsTracker.getInstance().trackSendCodeSuccess(phone);
                focusSmsCodeInput();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // On this code a check-code dialog is shown, seeded with a token that
                // CommonUtil.String2MD5 derives from the current time in milliseconds. The code
                // entered in the dialog triggers a new request.
                if (errorCode == 20257) {
                    String vt = CommonUtil.String2MD5(String.valueOf(System.currentTimeMillis()));
                    final PassportDialogCheckCode dialog = new PassportDialogCheckCode(FastLoginActivity.this, AppConfig.channelId, AppConfig.clientSecret, vt);
                    dialog.setCheckCodeListener(new PassportDialogCheckCode.CheckCodeListener() {
                        @Override
                        public void onCheckCodeInput(String checkCode, String checkToken) {
                            // The retry reads the phoneNumber field, which holds the value
                            // captured at the last get-code click.
                            requestSmsCode(phoneNumber, checkCode, checkToken);
                            dialog.cancel();
                            focusSmsCodeInput();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(FastLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                // This runs in both branches, so focus moves to the code field even while the
                // dialog is open.
                focusSmsCodeInput();
            }
        });
    }

    /**
     * Accepts any non-empty code; a null or empty code shows a toast and returns false.
     */
    private boolean validateCode(String code) {
        boolean isValided = true;
        if (TextUtils.isEmpty(code)) {
            isValided = false;
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
        }
        return isValided;
    }

    /**
     * Rejects empty input first, then anything CollectionUtils.isValidPhone refuses, each with its
     * own toast. Callers pass trimmed text, as both click paths do.
     */
    private boolean validatePhone(String phone) {
        boolean isValided = true;
        if (TextUtils.isEmpty(phone)) {
            isValided = false;
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
        } else if (!CollectionUtils.isValidPhone(phone)) {
            isValided = false;
            Toast.makeText(this, "手机号不合法！", Toast.LENGTH_SHORT).show();
        }
        return isValided;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Visibility follows the field length on every edit. A clear from the clear icon therefore
        // hides the icon again.
        if (editable.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a 60-second countdown that ticks every second on the get-code view, and disables that
     * view. A timer that is still running is not restarted.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountdownTimer(60 * 1000, 1000, getCodeView);
        }
        if (countDownTimer.isFinished()) {
            countDownTimer.start();
            getCodeView.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer and clears the reference, so its ticks end with the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void finish() {
        // Every finish() call on this activity, such as from the back icon, plays the closing
        // animation with no enter animation for the screen below.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }


    /**
     * Logs in through the passport SDK. checkCode and checkToken are null on the first attempt and
     * are filled in by the dialog retry.
     */
    private void loginWithSmsCode(final String phone, String smsCode, String checkCode, String checkToken) {
        loginManager.loginBySmsCode(phone, smsCode, checkCode, checkToken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null success body is ignored, which leaves the user on this screen with no
                // message.
                if (jsonObject != null) {
                    String content = jsonObject.toString();
                    // Gson maps the SDK JSON onto UserInfo. The login type and the phone passed in
                    // are then set on it before the backend login.
                    UserInfo userInfo = new Gson().fromJson(content, UserInfo.class);
                    userInfo.setLoginType(UserInfo.LOGIN_PHONE);
                    userInfo.setTel(phone);
                    loginWithUserInfo(userInfo);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (code == 20257) {
                    //需要输入验证码
                    String vt = CommonUtil.String2MD5(String.valueOf(System.currentTimeMillis()));
                    final PassportDialogCheckCode dialog = new PassportDialogCheckCode(FastLoginActivity.this, AppConfig.channelId, AppConfig.clientSecret, vt);
                    dialog.setCheckCodeListener(new PassportDialogCheckCode.CheckCodeListener() {
                        @Override
                        public void onCheckCodeInput(String checkCode, String checkToken) {
                            // The retry reads the phoneNumber and smsCode fields as they were
                            // last set by the OK click.
                            loginWithSmsCode(phoneNumber, smsCode, checkCode, checkToken);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(FastLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The passport userid is sent as the access-token argument. A failed request shows the
     * login-failed toast.
     */
    private void loginWithUserInfo(final UserInfo userInfo) {
        String accessToken = userInfo.getUserid();
        String phone = userInfo.getTel();
        RetrofitClient.getInstance().loginByTel(this, phone, accessToken, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ReturnData<TelNumber>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable t) {
                showLoginResult(false);
            }

            public void handleResponse(ReturnData<TelNumber> response) {
                // A null response ends the flow silently, with no toast and no navigation.
                if (response == null) {
                    return;
                }

                // Only code "1" counts as success here; any other code falls through to binding
                // the phone.
                if ("1".equals(response.getCode())) {
                    TelNumber telNumber = response.getData();
                    // Without returned data the user is not saved in UserSession, but navigation
                    // and the success toast still happen.
                    if (telNumber != null) {
                        userInfo.setTel(telNumber.getTel());
                        UserSession.getInstance().setUser(userInfo);
                    }

                    LoginNavigator.navigateAfterLogin(FastLoginActivity.this, loginEvent);
                    Toast.makeText(FastLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();

                } else {
                    bindUserTel(userInfo);
                }
            }
        });


    }

    /**
     * Binds phoneNumber, the value read by the last click, to the passport account. On code "1" it
     * saves the user and navigates on; any other code, a null response or an error shows the
     * failed toast.
     */
    private void bindUserTel(final UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        String id;
        // Account logins are identified by uniqname and others by userid. On the path in this
        // activity the type was set to LOGIN_PHONE, so userid is sent.
        if (userInfo.getLoginType() == UserInfo.LOGIN_ACCOUNT) {
            id = userInfo.getUniqname();
        } else {
            id = userInfo.getUserid();
        }
        final String userID = userInfo.getUserid();
        RetrofitClient.getInstance().bindTel(this, id, phoneNumber, userID, new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ReturnData<TelNumber>) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable t) {
                showLoginResult(false);
            }

            public void handleResponse(ReturnData<TelNumber> response) {
                if (response != null) {
                    if ("1".equals(response.getCode())) {
                        TelNumber telNumber = response.getData();
                        userInfo.setTel(telNumber.getTel());
                        UserSession.getInstance().setUser(userInfo);

                        LoginNavigator.navigateAfterLogin(FastLoginActivity.this, loginEvent);
                        showLoginResult(true);

                    } else {
                        showLoginResult(false);
                    }
                } else {
                    showLoginResult(false);
                }
            }
        });
    }

    private void showLoginResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
        }
    }

}
