/*
 * Lets a signed-in user link a phone number to their account. The user enters a phone and an SMS
 * code, requests the code through the passport SDK, and submits a bind through RetrofitClient. A
 * RefreshHandler polls the two inputs and the agreement checkbox every second and turns the
 * confirm button from gray to red once all three are satisfied. The checkbox state is kept in its
 * view tag ("1" agreed, "0" not), and both the poll and the submit path read it. On a successful
 * bind the updated user is stored in UserSession and LoginNavigator continues with the LoginEvent
 * passed in.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evrovan.haitao.view.KeyBordLayoutView;
import com.evrovan.haitao.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 手机绑定
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener, KeyBordLayoutView.KeyBoardStateListener {
    private static final String               logTag = PhoneBindActivity.class.getSimpleName();
    private Button                            okButton;
    private EditText                          phoneInput;
    private EditText                          smsCodeInput;
    private TextView                          getCodeText;
    /**
     * phoneNumber and smsCode are overwritten with the trimmed input text on every poll and click,
     * so they hold the latest text rather than a value fixed at submit time.
     */
    private String                            phoneNumber;
    private String                            smsCode;
    LinearLayout                              contentLayout;
    ImageView                                 protocolCheckBox;
    TextView                                  protocolText;
    TextView                                  privacyText;
    CountdownTimer                            countDownTimer;
    /**
     * Read from the "userInfo" extra; when it is absent, bindPhone does nothing, so a bind needs
     * this extra.
     */
    UserInfo                                  userInfo;
    /**
     * Handed unchanged to LoginNavigator after a successful bind, and stays null when the "event"
     * extra is absent.
     */
    private LoginEvent                        loginEvent;
    PassportLoginManager                      passportManager;
    RefreshHandler                            refreshHandler;
    KeyBordLayoutView                         keyboardLayout;
    View                                      spaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("event")) {
                loginEvent = (LoginEvent) intent.getSerializableExtra("event");
            }
            if (intent.hasExtra("userInfo")) {
                userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
            }
        }
        // The manager is built from the channel id and secret in AppConfig, and requestSmsCode
        // sends codes through it.
        passportManager = PassportLoginManager.getInstance(this, AppConfig.channelId, AppConfig.clientSecret);
        okButton = (Button) findViewById(R.id.btn_ok);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        smsCodeInput = (EditText) findViewById(R.id.et_password);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        protocolCheckBox = (ImageView) findViewById(R.id.checkbox);
        // The checkbox starts as agreed, because tag "1" is what checkProtocolAgreed accepts.
        protocolCheckBox.setTag("1");
        protocolCheckBox.setOnClickListener(this);

        protocolText = (TextView) findViewById(R.id.tv_protocol);
        protocolText.setOnClickListener(this);
        privacyText = (TextView) findViewById(R.id.tv_yinsi);
        privacyText.setOnClickListener(this);
        keyboardLayout = (KeyBordLayoutView) findViewById(R.id.ll_parent);
        keyboardLayout.setKeyBordStateListener(this);
        spaceView = findViewById(R.id.v_space);

        // The button starts gray, and the first poll one second later sets its real colour.
        okButton.setBackgroundColor(getResources().getColor(R.color.bind_phone_gray));
        okButton.setClickable(false);
        okButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        refreshHandler = new RefreshHandler(this);
        // This single delayed message starts the polling loop, because each handled message
        // schedules the next one.
        refreshHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        // State 0 shows the spacer view and state 1 hides it; any other value leaves it unchanged.
        switch (state) {
            case 0: {
                spaceView.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                spaceView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Runs once a second from RefreshHandler and only sets the colour. The click path repeats its
     * own checks, and passing false keeps the poll from showing the agreement toast.
     */
    private void updateButtonState() {
        phoneNumber = phoneInput.getText().toString().trim();
        smsCode = smsCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(smsCode) || !checkProtocolAgreed(false)) {
            okButton.setBackgroundColor(getResources().getColor(R.color.bind_phone_gray));
        } else {
            okButton.setBackgroundColor(getResources().getColor(R.color.bind_phone_red));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox: {
                // Flips the tag between "0" and "1" with the matching image. Any tag other than
                // "0" counts as checked and becomes unchecked.
                if ("0".equals(view.getTag())) {
                    protocolCheckBox.setImageResource(R.drawable.cb_check);
                    protocolCheckBox.setTag("1");
                } else {
                    protocolCheckBox.setImageResource(R.drawable.cb_uncheck);
                    protocolCheckBox.setTag("0");
                }
                break;
            }
            case R.id.tv_get_code: {
                phoneNumber = phoneInput.getText().toString().trim();
                // An invalid phone is ignored silently here, so the countdown starts only when a
                // request is really sent.
                if (CollectionUtils.isValidPhone(phoneNumber)) {
                    requestSmsCode(phoneNumber, null, null);
                }
                break;
            }
            case R.id.btn_ok: {
                phoneNumber = phoneInput.getText().toString().trim();
                smsCode = smsCodeInput.getText().toString().trim();
                // The checks short-circuit in order, so an empty code shows its own toast and
                // stops before the agreement check.
                if (CollectionUtils.isValidPhone(phoneNumber) && validateVerifyCode(smsCode) && checkProtocolAgreed(true)) {
                    bindPhone();
                }
                break;
            }
            case R.id.tv_protocol: {
                Intent intent = new Intent(this, FindPwdWebActivity.class);
                intent.putExtra("type", "protocol");
                startActivity(intent);
                break;
            }
            case R.id.tv_yinsi: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://company.example/private.html");
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Returns true only when the tag is "1". With showWarning set it also shows a toast on
     * refusal; the submit path uses this and the poll does not.
     */
    private boolean checkProtocolAgreed(boolean showWarning) {
        boolean isChecked;
        if ("1".equals(protocolCheckBox.getTag())) {
            isChecked = true;
        } else {
            isChecked = false;
            if (showWarning) {
                Toast.makeText(this, R.string.bind_agree_protocol, Toast.LENGTH_SHORT).show();
            }
        }
        return isChecked;
    }


    private void startCountDown() {
        // A single timer of 60000 ms ticking every 1000 ms is created on first use and then
        // reused.
        if (countDownTimer == null) {
            countDownTimer = new CountdownTimer(60000,
                    1000, getCodeText);
        }
        // The timer restarts only after its previous run has finished, so taps during a countdown
        // do not reset it; the get-code text is disabled when a run starts.
        if (countDownTimer.isFinished()) {
            countDownTimer.start();
            getCodeText.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from updating the text view after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode(final String phone, String checkCode, String checkToken) {
        // The attempt is counted and the countdown started before the request, so the control
        // locks even if the call later fails. checkCode and checkToken are null on the first try
        // and filled only when retrying from the check-code dialog.
        AnalyticsTracker.getInstance().trackSendCodeCount(phone);
        startCountDown();
        passportManager.sendSmsCode(phone, checkCode, checkToken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                AnalyticsTracker.getInstance().trackSendCodeSuccess(phone);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // Error code 20257 opens a check-code dialog instead of showing a toast, and the
                // countdown keeps running while the user answers.
                if (errCode == 20257) {
                    // The dialog gets a fresh token: the MD5 of the current time in milliseconds
                    // written as a decimal string.
                    String randomToken = CommonUtil.String2MD5(System.currentTimeMillis() + "");
                    final PassportDialogCheckCode dialog = new PassportDialogCheckCode(PhoneBindActivity.this, AppConfig.channelId, AppConfig.clientSecret, randomToken);
                    dialog.setCheckCodeListener(new PassportDialogCheckCode.CheckCodeListener() {
                        @Override
                        public void onCheckCodeInput(String checkCode, String checkToken) {
                            // The retry sends the phoneNumber field, which holds the text read at
                            // the last click or poll, and then closes the dialog.
                            requestSmsCode(phoneNumber, checkCode, checkToken);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    // Any other failure shows the server message and cancels the countdown.
                    Toast.makeText(PhoneBindActivity.this, msg, Toast.LENGTH_SHORT).show();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }

        });
    }

    private void bindPhone() {
        // Only runs when a userInfo came with the intent; otherwise the tap does nothing.
        if (userInfo != null) {//已登陆
            String loginName;
            // Account logins are identified by their unique name and other login types by user id;
            // the user id is sent in both cases.
            if (userInfo.getLoginType() == UserInfo.LOGIN_ACCOUNT) {
                loginName = userInfo.getUniqname();
            } else {
                loginName = userInfo.getUserid();
            }

            RetrofitClient.getInstance().bindTel(PhoneBindActivity.this, loginName, phoneNumber, userInfo.getUserid(), new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A transport error shows the same failure toast as a rejected reply.
                    showBindResult(false);
                }

                @Override
                public void onNext(Object o) {
                    // The subscriber is untyped, so each emitted item is cast to
                    // ReturnData<TelNumber> without a check.
                    handleBindResult((ReturnData<TelNumber>) o);
                }

                public void handleBindResult(ReturnData<TelNumber> returnData) {
                    if (returnData != null) {
                        // Only code "1" counts as success. The returned phone is copied into
                        // userInfo, saved to UserSession, and navigation continues before the
                        // success toast is shown.
                        if ("1".equals(returnData.getCode())) {
                            TelNumber telNumber = returnData.getData();
                            userInfo.setTel(telNumber.getTel());
                            UserSession.getInstance().setUser(userInfo);
                            LoginNavigator.navigateAfterLogin(PhoneBindActivity.this, loginEvent);
                            showBindResult(true);
                        } else {
                            showBindResult(false);
                        }
                    } else {
                        showBindResult(false);
                    }
                }
            });
        }
    }

    private void showBindResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(PhoneBindActivity.this, "验证成功！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PhoneBindActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a null or empty code fails, with a toast; any non-empty text passes, and length and
     * digits are not checked here.
     */
    private boolean validateVerifyCode(String code) {
        boolean isValid = true;
        if (TextUtils.isEmpty(code)) {
            isValid = false;
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Holds the activity only weakly, so pending messages do not keep it alive; once it is
     * collected the loop ends because nothing schedules a new message.
     */
    private static class RefreshHandler extends Handler {

        private final WeakReference<PhoneBindActivity> activityRef;

        public RefreshHandler(PhoneBindActivity activity) {
            this.activityRef = new WeakReference<PhoneBindActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneBindActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateButtonState();
                // Schedules the next poll only while the activity can still be reached.
                this.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

}
