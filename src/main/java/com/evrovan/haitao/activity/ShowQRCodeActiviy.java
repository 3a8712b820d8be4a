/*
 * Shows a QR code for the URL passed in the intent. If FileCache already holds an image for that
 * URL, Glide loads it from its path. Otherwise a background task generates the bitmap, saves it to
 * the cache and displays it. The loading spinner is hidden once an image is set, and initViews
 * must run first because loading touches the image view and the spinner.
 */
package com.evrovan.haitao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.haitao.R;
import com.evrovan.haitao.util.FileCache;

public class ShowQRCodeActiviy extends BaseActivity {

    private LinearLayout qrContainer;
    private ImageView qrImageView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView closeView;

    private String qrUrl;
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qrcode);
        initViews();
        readIntentAndLoad();

    }

    private void initViews() {
        qrContainer = (LinearLayout) findViewById(R.id.ll_qr_code);
        qrImageView = (ImageView) findViewById(R.id.iv_qr_img);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentAndLoad() {
        Intent intent = getIntent();
        // Without the extra, qrUrl stays null and is still passed to FileCache below.
        if (intent != null && intent.hasExtra("intent_key_url_for_qr_code")) {
            qrUrl = intent.getStringExtra("intent_key_url_for_qr_code");
        }
        loadQrCode();
    }

    private void loadQrCode() {
        // On a cache hit the spinner is hidden right away, before Glide has finished loading the
        // file into the view.
        if (FileCache.hasQrCode(qrUrl)) {
            String qrCachePath = FileCache.getQrCodePath(qrUrl);
            Glide.with(this).load(qrCachePath).into(qrImageView);
            hideProgress();
        } else {
            QrCodeBitmapTask qrCodeBitmapTask = new QrCodeBitmapTask(this);
            qrCodeBitmapTask.execute(qrUrl);
        }
    }

    private void hideProgress() {
        // The visibility check makes repeated calls harmless.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Generation runs in doInBackground, while onPostExecute touches the views on the main thread.
     */
    private class QrCodeBitmapTask extends AsyncTask<String, Void, Bitmap> {
        private final Context context;

        public QrCodeBitmapTask(Context context) {
            this.context = context;
        }

        /**
         * Generation and saving share one try. If saving throws, the generated bitmap is still
         * returned and shown; only a failed generation returns null.
         */
        protected Bitmap generateQrBitmap(String... params) {
            String qrCodeUrl = params[0];
            Bitmap qrCodeBitmap = null;
            try {
                qrCodeBitmap = FileCache.createQrCode(qrCodeUrl);
                FileCache.saveQrCode(qrCodeBitmap, qrCodeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return qrCodeBitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateQrBitmap(params);
        }

        protected void showQrBitmap(Bitmap result) {
            // A null bitmap leaves the spinner showing and the image view empty.
            if (result != null) {
                qrBitmap = result;
                qrImageView.setImageBitmap(qrBitmap);
                hideProgress();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showQrBitmap(result);
        }
    }
}
