// Stand-in for the maker's passport SDK share part (com.evrovan.passportsdk.share), written from the app's callers.
package com.evrovan.passportsdk.share.manager;

import com.evrovan.passportsdk.IResponseUIListener;

public interface IShareManager {
    enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT,
        SHARE_TO_QZONE_TYPE_IMAGE_TEXT,
        SHARE_TO_WECHAT_TYPE_WEBPAGE,
        SHARE_TO_WEIBO_TYPE_WEBPAGE
    }

    boolean isInstalled();

    /** shareObject is a QQShareObject, WeChatShareObject or WeiboShareObject. */
    void share(Object shareObject, IResponseUIListener listener);

    void destroy();
}
