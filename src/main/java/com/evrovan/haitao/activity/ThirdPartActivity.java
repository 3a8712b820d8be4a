/*
 * Shows a pop-up image for an ActionData, sized to 80% of the screen's short side, and leads into
 * ThirdWebActivity. Tapping the image opens the page. When ctype is "1" the page also opens by
 * itself after three seconds. The back key is swallowed, so this screen cannot be dismissed with
 * it.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.evrovan.haitao.R;
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.util.ScreenUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class ThirdPartActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ThirdPartActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private ImageView picView;

    ActionData actionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_part);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        picView = (ImageView) findViewById(R.id.iv_pic);

        rootLayout.setOnClickListener(this);
        picView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("actionData")) {
            actionData = (ActionData) intent.getSerializableExtra("actionData");
        }
        if (actionData != null) {
            loadImage(actionData.getImage());
            if ("1".equals(actionData.getCtype())) {
                // Binding to DESTROY drops the timer once the activity is destroyed. A tap that
                // opens the page first calls finish, so the timer cannot open it a second time.
                LifecycleTransformer<Long> transformer = bindUntilEvent(ActivityEvent.DESTROY);
                // The timer fires once, three seconds after subscription.
                Observable.timer(3, TimeUnit.SECONDS)
                          .compose(transformer)
                          .subscribe(new Action1<Long>() {
                              @Override
                              public void call(Long aLong) {
                                  openWebPage();
                              }
                          });

            }
        }
    }

    private void loadImage(String path) {
        // SIZE_ORIGINAL asks Glide for the full-size bitmap, so the scaling below works from the
        // real pixel dimensions.
        Glide.with(this).load(path).asBitmap().error(
               R.drawable.pop_no_net).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL,
                                                                    Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                showResource(resource, glideAnimation);
            }

            public void showResource(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int intrinsicWidth = resource.getWidth();
                int intrinsicHeight = resource.getHeight();
                double designWidth = ScreenUtils.getShortSide() * 0.8;
                ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                // The height keeps the image's aspect ratio. With a short side of 1080 the width
                // is 864, and a 600x900 image gets a height of 864 * 900 / 600 = 1296.
                layoutParams.height = (int) (designWidth * intrinsicHeight / intrinsicWidth);
                // The size is written into the view's existing params object rather than passed
                // through setLayoutParams.
                layoutParams.width = (int) designWidth;
                picView.setImageBitmap(resource);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // The root layout also routes clicks here, but only the image has a case, so taps
        // elsewhere do nothing.
        switch (v.getId()) {
            case R.id.iv_pic:
                AnalyticsTracker.getInstance().trackImageClick(actionData.getUrl());
                openWebPage();
                break;
        }
    }

    private void openWebPage() {
        // Finishing removes this pop-up from the back stack, so returning from the web page does
        // not show it again.
        if (actionData != null) {
            Intent intent = new Intent(this, ThirdWebActivity.class);
            intent.putExtra("data", actionData);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
