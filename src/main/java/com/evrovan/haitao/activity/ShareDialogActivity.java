/*
 * Runs a share sheet for an ActionData passed in the intent. On start, a background task downloads
 * the share image, pads it to a white square, and stores the resulting file in shareImageFile.
 * Each share button logs an analytics event and then passes the data to ShareUtils. WeChat and
 * Moments get PNG thumbnail bytes and Weibo gets a Bitmap; both thumbnails are 100x100, built from
 * shareImageFile when it exists, else from the launcher icon. A button tapped before the task
 * finishes therefore shares the launcher icon. The link button copies the URL, and the QR button
 * hands the URL and title to ShowQRCodeActiviy.
 */
package com.evrovan.haitao.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.util.BitmapDecoder;
import com.evrovan.haitao.util.ShareUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

public class ShareDialogActivity extends BaseActivity {

    ImageView picView;

    ActionData shareData;
    File shareImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("intent_key_share_data")) {
            shareData = (ActionData) intent.getSerializableExtra("intent_key_share_data");
            ShareImageTask imageTask = new ShareImageTask(this);
            // The task starts only when the share extra is present, with the image URL as its
            // single parameter.
            imageTask.execute(shareData.getImage());
        }
        picView = (ImageView) findViewById(R.id.iv_pic);
    }

    public void shareWechat(View view) {
        if (shareData != null) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_wechat",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            byte[] thumb = buildThumbnailBytes();
            // The sheet closes only when thumbnail bytes were produced; otherwise it stays open
            // and nothing is shared.
            if (thumb != null && thumb.length > 0) {
                ShareUtils.shareToWechat(this, shareData, thumb);
                finish();
            }
        }
    }

    public void shareMoment(View view) {
        if (shareData != null) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_moments",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            byte[] thumb = buildThumbnailBytes();
            if (thumb != null && thumb.length > 0) {
                ShareUtils.shareToWechatTimeline(this, shareData, thumb);
                finish();
            }
        }
    }

    public void shareWeibo(View view) {
        if (shareData != null) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_weibo",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            // The first call serves only as a check; a second, newly built thumbnail is the one
            // handed to Weibo.
            if (buildThumbnail() != null) {
                ShareUtils.shareToWeibo(this, shareData, buildThumbnail());
                finish();
            }
        }
    }

    public void shareQzone(View view) {
        if (shareData != null) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_qzone",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            // QQ and Qzone take the share data alone, with no thumbnail.
            ShareUtils.shareToQzone(this, shareData);
            finish();
        }
    }

    public void shareQQ(View view) {
        if (shareData != null) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_qq",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            ShareUtils.shareToQq(this, shareData);
            finish();
        }
    }

    public void shareLink(View view) {
        // A missing data object or empty URL shows the copy error toast instead. The sheet
        // finishes in both cases.
        if (shareData != null && !TextUtils.isEmpty(shareData.getUrl())) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_link",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, shareData.getUrl());
            cm.setPrimaryClip(clipData);
            // The toast uses the application instance rather than this activity, which finishes
            // right after.
            Toast.makeText(HaiTaoApp.getInstance(), R.string.copy_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HaiTaoApp.getInstance(), R.string.copy_error_please_check_network, Toast.LENGTH_SHORT)
                 .show();
        }
        finish();
    }

    public void shareQrcode(View view) {
        // With no URL nothing happens and the sheet stays open, unlike the link button.
        if (shareData != null && !TextUtils.isEmpty(shareData.getUrl())) {
            AnalyticsTracker.getInstance().trackShareButtonClick("share_type_qrcode",
                                                                 shareData.getTitle(),
                                                                 shareData.getUrl());
            Intent intent = new Intent(this, ShowQRCodeActiviy.class);
            intent.putExtra("intent_key_url_for_qr_code", shareData.getUrl());
            intent.putExtra("intent_key_title_for_qr_code", shareData.getTitle());
            startActivity(intent);
            finish();
        }
    }

    public void shareCancel(View view) {
        finish();
    }

    /**
     * Decodes the downloaded image or the launcher icon and scales it with filtering to 100x100.
     * It then compresses the result to PNG bytes, recycling both bitmaps on the way. Returns null
     * instead of an empty array so callers need one check.
     */
    private byte[] buildThumbnailBytes() {
        byte[] bytes;
        Bitmap pic;
        if (shareImageFile != null && shareImageFile.exists()) {
            Bitmap image = BitmapFactory.decodeFile(shareImageFile.getPath());
            pic = Bitmap.createScaledBitmap(image, 100, 100, true);
            // createScaledBitmap can return the same bitmap when it is already 100x100. Recycling
            // it in that case would destroy the thumbnail itself, hence the identity check.
            if (pic != image) image.recycle();
            bytes = compressBitmap(pic, true);
        } else {
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            pic = Bitmap.createScaledBitmap(image, 100, 100, true);
            if (pic != image) image.recycle();
            bytes = compressBitmap(pic, true);
        }
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        return bytes;
    }

    /**
     * Same decoding and scaling as buildThumbnailBytes, but the scaled bitmap is returned
     * unrecycled and the caller takes ownership of it.
     */
    private Bitmap buildThumbnail() {
        Bitmap pic;
        if (shareImageFile != null && shareImageFile.exists()) {
            Bitmap image = BitmapFactory.decodeFile(shareImageFile.getPath());
            pic = Bitmap.createScaledBitmap(image, 100, 100, true);
            if (pic != image) image.recycle();
        } else {
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            pic = Bitmap.createScaledBitmap(image, 100, 100, true);
            if (pic != image) image.recycle();
        }

        return pic;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The bytes are copied out before the
     * finally block, so recycling the bitmap there cannot affect the returned array.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
        return bytes;
    }

    /**
     * doInBackground runs the download and padding off the main thread, and onPostExecute
     * publishes the file on the main thread. This keeps shareImageFile written only from the UI
     * thread that reads it.
     */
    private class ShareImageTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ShareImageTask(Context context) {
            this.context = context;
        }

        // 下载分享图片，非正方形时补白边成正方形后写回原文件
        protected File prepareShareImage(String... params) {
            String imgUrl = params[0];
            try {
                // future.get() blocks until Glide has the file, which is acceptable only because
                // this runs in doInBackground.
                Future<File> future = Glide.with(context).load(imgUrl).downloadOnly(
                                       100, 100);
                File targetFile = future.get();
                Bitmap targetBitmap = BitmapDecoder.decodeSampledBitmap(targetFile, 100, 100);
                int width = targetBitmap.getWidth();
                int height = targetBitmap.getHeight();
                // An already square image is used as downloaded, with no re-encoding.
                if (width == height) {
                    return targetFile;
                }

                Bitmap resultBitmap = null;
                // For a 60x100 portrait image the margin is 40. The canvas is 100x100 and the
                // image is drawn into (20, 0, 80, 100), leaving 20 white pixels on each side. With
                // an odd margin the extra pixel goes to the right, since the division truncates.
                if (height > width) {
                    int marginWidth = height - width;
                    // RGB_565 has no alpha channel, which is enough because the background is
                    // filled with opaque white.
                    resultBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(targetBitmap,
                                      null,
                                      new Rect(marginWidth / 2,
                                               0,
                                               width + marginWidth / 2,
                                               height),
                                      null);

                } else {
                    // The landscape case mirrors the portrait one: a 100x60 image is drawn into
                    // (0, 20, 100, 80) on a 100x100 canvas.
                    int marginHeight = width - height;
                    resultBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(targetBitmap,
                                      null,
                                      new Rect(0,
                                               marginHeight / 2,
                                               width,
                                               height + marginHeight / 2),
                                      null);
                }
                if (resultBitmap == null) {
                    return targetFile;
                }
                FileOutputStream stream = null;
                try {
                    // Passing false truncates the file, so the padded JPEG replaces the downloaded
                    // bytes in the same file Glide returned.
                    stream = new FileOutputStream(targetFile, false);
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG,
                                          100,
                                          stream);
                    stream.flush();
                    return targetFile;
                } catch (Exception e) {
                    return targetFile;
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (Exception e) {
            }
            // Any failure in the download, decode or padding ends here with null. setShareFile
            // then leaves shareImageFile unchanged, and the thumbnails fall back to the launcher
            // icon.
            return null;
        }

        @Override
        protected File doInBackground(String... params) {
            return prepareShareImage(params);
        }

        protected void setShareFile(File result) {
            if (result != null) {
                shareImageFile = result;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            setShareFile(result);
        }
    }
}
