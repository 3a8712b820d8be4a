// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeiboShareObject {
    public IShareManager.ShareType shareType;
    public Activity activity;
    public String text;
    public String title;
    public String description;
    public String webpageUrl;
    public Bitmap imageBmp;
    public Bitmap thumbBmp;
}
