/*
 * Collects a phone number, an SMS code and a new password entered twice, for password recovery,
 * and uses the passport SDK's FindPasswordManager to send the code. The get-code click validates
 * the phone and calls requestSmsCode. requestSmsCode starts the countdown and opens a check-code
 * dialog when the SDK fails with 20257. Separately, a StateRefreshHandler started in onCreate
 * calls updateSubmitButton once a second, which turns the OK button red only when all four fields
 * hold text. onDestroy removes the pending message, which ends that polling loop.
 */
package com.evrovan.haitao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.haitao.R;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.util.CollectionUtils;
import com.evrovan.haitao.util.CountdownTimer;
import com.evrovan.haitao.view.PassportDialogCheckCode;
import com.evrovan.passportsdk.FindPasswordManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.util.CommonUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FindPwdActivity.class.getSimpleName();
    private EditText phoneInput;
    private EditText smsCodeInput;
    private TextView getCodeView;
    private EditText newPasswordInput;
    private EditText repeatPasswordInput;
    private Button okButton;

    /**
     * Trimmed copies of the four inputs, rewritten on each refresh tick and on OK clicks.
     */
    String phoneNumber;
    String smsCode;
    String newPassword;
    String repeatPassword;

    CountdownTimer countDownTimer;
    FindPasswordManager findPasswordManager;
    /**
     * Created in onCreate and used again in onDestroy to stop the once-a-second loop.
     */
    StateRefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        findPasswordManager = FindPasswordManager.getInstance(AppConfig.channelId, AppConfig.clientSecret);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        smsCodeInput = (EditText) findViewById(R.id.et_password);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        newPasswordInput = (EditText) findViewById(R.id.et_set_pwd);
        repeatPasswordInput = (EditText) findViewById(R.id.et_rep_pwd);
        okButton = (Button) findViewById(R.id.btn_ok);
        getCodeView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        refreshHandler = new StateRefreshHandler(this);
        // The first refresh comes one second after creation, so the button colour is first set
        // then.
        refreshHandler.sendEmptyMessageDelayed(1, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                requestCode();
                break;
            case R.id.btn_ok:
                phoneNumber = phoneInput.getText().toString().trim();
                smsCode = smsCodeInput.getText().toString().trim();
                newPassword = newPasswordInput.getText().toString().trim();
                repeatPassword = repeatPasswordInput.getText().toString().trim();
                break;
            default:
                break;
        }
    }

    private void requestCode() {
        phoneNumber = phoneInput.getText().toString().trim();
        if (validatePhone(phoneNumber)) {
            requestSmsCode(phoneNumber, null, null);
        }
    }


    /**
     * Creates the timer (60 seconds, one-second ticks) on first use and starts it only when it is
     * not already running, disabling the get-code view.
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

    private void requestSmsCode(final String phone, String vercode, String vertoken) {
        startCountDown();
        findPasswordManager.sendSmsCode(this, phone, vercode, vertoken, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Code 20257 opens a check-code dialog seeded with a token from
                // CommonUtil.String2MD5 of the current time. The code entered there triggers a new
                // request with the check code and token.
                if (errorCode == 20257) {
                    String vt = CommonUtil.String2MD5(String.valueOf(System.currentTimeMillis()));
                    final PassportDialogCheckCode dialog = new PassportDialogCheckCode(FindPwdActivity.this, AppConfig.channelId, AppConfig.clientSecret, vt);
                    dialog.setCheckCodeListener(new PassportDialogCheckCode.CheckCodeListener() {
                        @Override
                        public void onCheckCodeInput(String checkCode, String checkToken) {
                            // The retry uses the phone that was checked when the code was asked for.
                            requestSmsCode(phone, checkCode, checkToken);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(FindPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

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

    /**
     * Runs on each handler tick. Because the text is trimmed, fields holding only spaces count as
     * empty and keep the button grey. Only the background changes, not whether the button is
     * enabled.
     */
    private void updateSubmitButton() {
        phoneNumber = phoneInput.getText().toString().trim();
        smsCode = smsCodeInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        repeatPassword = repeatPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword)) {
            okButton.setBackgroundResource(R.color.login_gray);
        } else {
            okButton.setBackgroundResource(R.color.login_red);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the what=1 messages stops the loop, because each tick schedules the next one
        // only after it runs.
        refreshHandler.removeMessages(1);
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a destroyed activity alive.
     * The no-argument Handler constructor binds it to the looper of the thread that creates it,
     * here the main thread in onCreate.
     */
    private static class StateRefreshHandler extends Handler {

        private final WeakReference<FindPwdActivity> activityRef;

        public StateRefreshHandler(FindPwdActivity forgetPwdActivity) {
            super();
            activityRef = new WeakReference<>(forgetPwdActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FindPwdActivity activity = activityRef.get();
            // If the activity has been collected, the loop ends because no next message is posted.
            if (activity != null) {
                activity.updateSubmitButton();
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    }
}
