/*
 * Dialog that shows an image check code and collects the user's answer. The image is fetched
 * through PassportLoginManager with the appId, clientKey and token given to the constructor.
 * onCreate loads the first image by simulating a tap on the change button, and tapping the change
 * button or the image fetches a new one. Commit hands the typed text and the same token to
 * CheckCodeListener, while the cancel button closes the dialog.
 */
package com.evrovan.haitao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.http.ImageDownloaderListener;

public class PassportDialogCheckCode extends Dialog implements View.OnClickListener {
    private String appId;
    private String clientKey;
    private EditText codeEdit;

    private  ImageView codeImage;
    private  TextView toastText;
    private RelativeLayout toastLayout;
    private TextView changeButton;
    private TextView commitButton;
    private TextView cancelButton;
    /**
     * Used for every image request and passed back unchanged with the typed code.
     */
    private String checkCodeToken;
    private CheckCodeListener listener;

    public PassportDialogCheckCode(Context context, String appId, String clientKey, String checkCodeToken) {
        super(context);
        this.appId = appId;
        this.clientKey = clientKey;
        this.checkCodeToken = checkCodeToken;
    }

    public void setCheckCodeListener(CheckCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check_code);
        bindViews();
        bindListeners();
        // Listeners are bound before this line so the click reaches onClick and starts the first
        // image download.
        changeButton.performClick();
    }

    private void bindViews() {
        toastLayout = (RelativeLayout) super.findViewById(R.id.passport_dialog_checkcode_toast);
        codeEdit = (EditText) super.findViewById(R.id.passport_dialog_checkcode_et);
        codeImage = (ImageView) super.findViewById(R.id.passport_dialog_checkcode_iv);
        changeButton = (TextView) super.findViewById(R.id.passport_dialog_checkcode_change_tv);
        commitButton = (TextView) super.findViewById(R.id.passport_dialog_checkcode_commit);
        cancelButton = (TextView) super.findViewById(R.id.passport_dialog_checkcode_cancel);
        toastText = (TextView) super.findViewById(R.id.passport_dialog_checkcode_toast_tv);
    }

    private void bindListeners() {
        changeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.passport_dialog_checkcode_change_tv) {
            refreshCheckCode();
        } else if (buttonId == R.id.passport_dialog_checkcode_iv) {
            refreshCheckCode();
        } else if (buttonId == R.id.passport_dialog_checkcode_commit) {
            // Commit does not dismiss the dialog; without a listener the tap does nothing.
            if(listener != null){
                listener.onCheckCodeInput(codeEdit.getText().toString(),checkCodeToken);
            }
        } else if (buttonId == R.id.passport_dialog_checkcode_cancel) {
            // cancel() dismisses the dialog and fires any cancel listener set on it.
            cancel();
        }
    }
    private void refreshCheckCode() {
        // Gets the manager for this appId and clientKey on each refresh and requests a fresh image
        // for the same token.
        PassportLoginManager.getInstance(getContext(), appId, clientKey).
                getCheckCode(checkCodeToken, new ImageDownloaderListener() {
                    @Override
                    public void onSucc(Object o) {
                        // The result arrives as an Object and is cast to Bitmap; a null result
                        // leaves the current image in place.
                        if (null != o) {
                            Bitmap bitmap = (Bitmap) o;
                            codeImage.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }
                });

    }
    public interface CheckCodeListener{
        void onCheckCodeInput(String code,String token);
    }
}
