/*
 * Shows a debug screen with the build time, debug or release status, a version label, the product
 * channel and the device id. It lets the user copy that id to the clipboard. onCreate looks up
 * every view and fills the labels once. onClick then handles the back icon, the host button and
 * the copy button. FastLoginActivity opens this screen after a rapid burst of taps on its logo.
 */
package com.evrovan.haitao.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.haitao.R;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.util.MobileIdHelper;
import com.evrovan.haitao.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试环境
 */

public class BuildInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BuildInfoActivity.class.getSimpleName();

    private ImageView backIcon;
    private TextView titleView;
    private TextView buildTimeView;
    private TextView buildStatusView;
    private LinearLayout hostLayout;
    private EditText hostInput;
    private Button hostButton;

    private LinearLayout userMidLayout;
    private EditText userMidInput;
    private Button userMidButton;
    private TextView versionView;
    private TextView channelView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_info);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        buildStatusView = (TextView) findViewById(R.id.tv_build_status);
        buildTimeView = (TextView) findViewById(R.id.tv_build_time);
        hostLayout = (LinearLayout) findViewById(R.id.ll_host);
        hostInput = (EditText) findViewById(R.id.et_host);
        hostButton = (Button) findViewById(R.id.btn_host);
        userMidLayout = (LinearLayout) findViewById(R.id.ll_user_mid);
        userMidInput = (EditText) findViewById(R.id.et_user_mid);
        userMidButton = (Button) findViewById(R.id.btn_user_mid);
        versionView = (TextView) findViewById(R.id.tv_version);
        channelView = (TextView) findViewById(R.id.tv_channel);
        versionView.setText("version:1.2.8");
        channelView.setText("channel:" + AppConfig.getProductCode());
        // The id field is pre-filled from MobileIdHelper, so the copy button copies this value
        // unless the user edits the field first.
        userMidInput.setText(MobileIdHelper.getMobileId());
        backIcon.setOnClickListener(this);
        hostButton.setOnClickListener(this);
        userMidButton.setOnClickListener(this);
        // The build moment is a fixed epoch-millisecond constant passed through formatBuildTime,
        // not a value read at runtime.
        String buildTime = "Build : " + formatBuildTime(1520913932432L);
        buildTimeView.setText(buildTime);
        // Debug or release is decided at runtime by ScreenUtils.isDebuggable() rather than by a
        // constant.
        String buildStatus = ScreenUtils.isDebuggable() ? "Build status : debug" : "Build status : release";
        buildStatusView.setText(buildStatus);

    }

    /**
     * Formats epoch milliseconds as year-month-day hours:minutes:seconds in 24-hour time, using
     * the device's default locale and time zone. The same stamp can therefore show a different
     * clock time on devices in other zones.
     */
    public String formatBuildTime(long timeStamp) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDate.format(new Date(timeStamp));
    }

    @Override
    public void onClick(View view) {
        // The clipboard service is looked up on every click, although only the copy button uses
        // it.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_host:
                String hostContent = hostInput.getText().toString().trim();
                Toast.makeText(this, "主页 应用成功！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.btn_user_mid:
                // The copied text is trimmed, so leading or trailing spaces typed by the user are
                // dropped.
                cmb.setText(userMidInput.getText().toString().trim());
                Toast.makeText(this, "设备id 已经拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }
}
