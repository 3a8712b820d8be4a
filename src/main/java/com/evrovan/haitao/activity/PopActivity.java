/*
 * Shows a pop-up advert built from the PopRecord passed as the "data" extra. The image is loaded
 * with Glide and sized to 80% of the screen's short side. Tapping the image opens the record's
 * link in WebActivity, marks the record as clicked in the database and closes the screen. Tapping
 * the close icon or the background closes the screen without marking anything.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.evrovan.haitao.db.DbManager;
import com.evrovan.haitao.pojo.PopRecord;
import com.evrovan.haitao.util.ScreenUtils;

/**
 * 广告展现页
 */

public class PopActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = PopActivity.class.getSimpleName();
    private ImageView picView;
    private ImageView closeButton;
    private RelativeLayout rootLayout;
    PopRecord popRecord;
    String imgUrl;
    String targetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("data")) {
                popRecord = (PopRecord) intent.getSerializableExtra("data");
            }
        }
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        picView = (ImageView) findViewById(R.id.iv_pic);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        rootLayout.setOnClickListener(this);
        picView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Without a record nothing is loaded and both URL fields stay null.
        if (popRecord != null) {
            imgUrl = popRecord.getImgUrl();
            targetUrl = popRecord.getUrl();
            loadImage(imgUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackActivityShow(logTag);
    }

    private void loadImage(String url) {
        // The bitmap is loaded at its original size, with a fallback drawable on error, and then
        // sized by hand in resizeImage rather than by Glide.
        Glide.with(this).load(url).asBitmap().error(R.drawable.pop_no_net).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                resizeImage(resource, glideAnimation);
            }

            public void resizeImage(Bitmap bitmap, GlideAnimation<? super Bitmap> bitmapGlideAnimation) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // The width is 80% of the short screen side and the height keeps the bitmap's
                // aspect ratio. For example, a 1000x500 bitmap on a 1080-pixel short side becomes
                // 864 by 432, with both values truncated to int.
                double newWidth = ScreenUtils.getShortSide() * 0.8;
                ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                double newHeight = bitmapHeight * newWidth / bitmapWidth;
                layoutParams.height = (int) newHeight;
                layoutParams.width = (int) newWidth;
                picView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                finish();
                AnalyticsTracker.getInstance().trackButtonClick("pop_close");
                break;
            }
            // A tap on the background closes the pop-up and is logged as the same close event as
            // the icon.
            case R.id.rl_layout: {
                finish();
                AnalyticsTracker.getInstance().trackButtonClick("pop_close");
                break;
            }
            case R.id.iv_pic: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", targetUrl);
                startActivity(intent);
                // The record is marked as clicked and saved after the web page has been started,
                // and before this screen finishes.
                popRecord.setClicked(1);
                DbManager.getInstance().updatePopRecord(popRecord);
                AnalyticsTracker.getInstance().trackPopIn(targetUrl);
                finish();
                break;
            }
        }
    }
}
