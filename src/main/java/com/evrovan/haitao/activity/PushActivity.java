package com.evrovan.haitao.activity;

/**
 * 推送打开的网页: the same web page screen as WebActivity, opened with a "url" extra.
 */
public class PushActivity extends WebActivity {
    public static final String TAG = PushActivity.class.getSimpleName();
}
