// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class QQShareObject {
    public Activity activity;
    public IShareManager.ShareType shareType;
    public String title;
    public String summary;
    public String targetUrl;
    public String imageUrl;
}
