/*
 * WebChromeClient that answers a page's file-input requests with images. onShowFileChooser cancels
 * any callback still pending and stores the new one. With type 0 it launches a chooser that
 * combines an image content picker with a camera capture writing to a prepared file, whose Uri is
 * kept in mCameraPhotoPath. Any other type opens a gallery pick instead. Both launch from the host
 * activity with FILECHOOSER_RESULTCODE, and the getters expose the pending callback and camera Uri
 * to the code that handles that result.
 */
package com.evrovan.haitao.WebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class HaiTaoWebChromeClient extends WebChromeClient {
    /**
     * Request code passed to startActivityForResult for both chooser variants.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    Activity activity;
    int type;
    /**
     * Raw type so it can hold the Uri[] callback from onShowFileChooser or whatever
     * setUploadMessage supplies.
     */
    ValueCallback mUploadMessage;
    private static final String tag = HaiTaoWebChromeClient.class
            .getSimpleName();


    public Uri getCameraPhotoPath() {
        return mCameraPhotoPath;
    }

    // 设置File数据到input type="file"中
    public void setUploadMessage(ValueCallback uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public ValueCallback getUploadMessage() {
        return mUploadMessage;
    }

    private Uri mCameraPhotoPath;
    android.webkit.WebView webView;

    public HaiTaoWebChromeClient(android.webkit.WebView webView, Activity activity, int type) {
        super();

        this.webView = webView;
        this.activity = activity;
        this.type = type;
    }

    //Android 5.0+
    @Override
    public boolean onShowFileChooser(android.webkit.WebView mWebView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {//5.0
        // Answers an earlier unanswered request with null before replacing it, so the page's
        // previous file input is not left waiting forever.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
        // Stored even when activity is null, in which case no picker is launched.
        mUploadMessage = filePathCallback;
        if (activity != null) {
            if (type == 0) {
                Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = createImageFile();
                // If createImageFile fails, falls back to a file named <current millis>.jpg at the
                // external storage root; mkdirs ensures that parent directory exists.
                if (photoFile == null) {
                    photoFile = new File(Environment.getExternalStorageDirectory()
                            + File.separator + System.currentTimeMillis() + ".jpg");
                    photoFile.getParentFile().mkdirs();
                }
                // Kept so the result handler can find the photo: with EXTRA_OUTPUT set, the camera
                // writes to this file rather than returning the image in the result.
                mCameraPhotoPath = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mCameraPhotoPath);

                Intent contentSelectionIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(
                        contentSelectionIntent, "请选择");
                // EXTRA_INITIAL_INTENTS adds the camera capture as an extra entry beside the image
                // content picker in the same chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        new Parcelable[]{takePictureIntent});

                activity.startActivityForResult(chooserIntent,
                        FILECHOOSER_RESULTCODE);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            }
        }
        // Returning true tells WebView the app has taken the request and will call the callback
        // itself.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
    }

    /**
     * createTempFile inserts random digits between prefix and suffix, giving e.g.
     * JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg, so two calls in the same second still get distinct
     * files. On IOException it returns null, which sends the caller to its fallback path.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try {
            imageFile = File.createTempFile(imageFileName,
                    /** prefix */
                    ".jpg",     /** suffix */
                    storageDir);/** directory     */
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }


    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        super.onReceivedTitle(view, title);
    }


}
