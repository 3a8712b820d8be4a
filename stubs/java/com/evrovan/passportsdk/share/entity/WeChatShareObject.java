// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share.entity;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeChatShareObject {
    public IShareManager.ShareType shareType;
    public String title;
    /** true for the timeline, false for a chat. */
    public boolean scene;
    public String description;
    public String webpageUrl;
    public byte[] thumbByte;
}
