/*
 * Builds share payloads from an ActionData and sends them through the share SDK to QQ friends or
 * Qzone, WeChat chat or timeline, and Weibo. Each path asks the factory for a provider-specific
 * manager and checks that the client app is installed. If it is missing, the path shows a toast
 * and returns without sharing. Otherwise it fills the matching share object and calls share, with
 * a listener that destroys the manager on both success and failure. openShareDialog checks the
 * share data, records an analytics event and opens ShareDialogActivity.
 */
package com.evrovan.haitao.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.BaseActivity;
import com.evrovan.haitao.activity.ShareDialogActivity;
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;

import org.json.JSONObject;

public class ShareUtils {

    /**
     * The shareType decides the destination: the callers pass the QQ image-text type for a chat
     * and the Qzone image-text type for the space.
     */
    private static void shareViaQq (final BaseActivity activity, ActionData actionData, IShareManager.ShareType shareType) {
        ShareManagerFactory factory = ShareManagerFactory.getInstance(activity);
        AppidObject appidObject = new AppidObject();
        appidObject.appid = AppConfig.wechatAppId;
        final IShareManager shareManager = factory.createShareManager(appidObject, ShareManagerFactory.ProviderType.QQ);
        // Checked before any payload is built; the toast uses the app instance rather than the
        // activity.
        if (!shareManager.isInstalled()) {
            Toast.makeText(HaiTaoApp.getInstance(), HaiTaoApp.getInstance().getString(R.string.qq_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        QQShareObject qqObject = new QQShareObject();
        qqObject.activity = activity;
        qqObject.shareType = shareType;
        qqObject.title = buildQqShareTitle(actionData);
        // Concatenating with "" turns a null reason into the text "null" rather than passing null.
        qqObject.summary = actionData.getReason() + "";
        qqObject.targetUrl = actionData.getUrl();
        qqObject.imageUrl = actionData.getImage();

        // Destroying the manager in both callbacks releases it whichever way the share ends.
        shareManager.share(qqObject, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                shareManager.destroy();
            }

            @Override
            public void onFail(int i, String s) {
                shareManager.destroy();
            }
        });
    }

    private static String buildQqShareTitle(ActionData actionData) {
        // The app name is wrapped in corner brackets before the item title: app name "A" and title
        // "B" give "【A】B", and a null title appends "null".
        return "【" + HaiTaoApp.getInstance().getString(R.string.app_name) + "】" + actionData.getTitle();
    }

    /**
     * 分享到qq.
     * */
    public static void shareToQq (final BaseActivity activity, ActionData actionData) {
        // Image-text share to a QQ chat.
        ShareUtils.shareViaQq(activity, actionData, IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT);
    }

    /**
     * 分享到空间.
     * */
    public static void shareToQzone (final BaseActivity activity, ActionData actionData) {
        // Image-text share to Qzone, using the same QQ manager path.
        ShareUtils.shareViaQq(activity, actionData, IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
    }

    /**
     * isTimeline is true for the timeline and false for a chat, as set by the two public wrappers.
     */
    private static void shareViaWechat(final BaseActivity activity, ActionData actionData, byte[] bytes, boolean isTimeline) {
        ShareManagerFactory factory = ShareManagerFactory.getInstance(activity);
        AppidObject appidObject = new AppidObject();
        appidObject.appid = "YOUR_WECHAT_APP_ID";
        final IShareManager shareManager = factory.createShareManager(appidObject, ShareManagerFactory.ProviderType.WECHAT);
        if (!shareManager.isInstalled()) {
            Toast.makeText(HaiTaoApp.getInstance(), HaiTaoApp.getInstance().getString(R.string.wechat_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        WeChatShareObject wechatObject = new WeChatShareObject();
        // WeChat shares always use the webpage type. The given bytes become the thumbnail
        // unchanged, and the caller prepares them.
        wechatObject.shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE;
        wechatObject.title = buildWechatShareTitle(actionData);
        // scene receives isTimeline directly, so true targets the timeline and false a chat.
        wechatObject.scene = isTimeline;
        wechatObject.description = actionData.getReason() + "";
        wechatObject.webpageUrl = actionData.getUrl();
        wechatObject.thumbByte = bytes;

        shareManager.share(wechatObject, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                shareManager.destroy();
            }

            @Override
            public void onFail(int i, String s) {
                shareManager.destroy();
            }
        });
    }

    private static String buildWechatShareTitle(ActionData actionData) {
        // Builds the same bracketed title format as the QQ path.
        return "【" + HaiTaoApp.getInstance().getString(R.string.app_name) + "】" + actionData.getTitle();
    }

    public static void shareToWechat (BaseActivity activity, ActionData actionData, byte[] bytes) {
        shareViaWechat(activity, actionData, bytes, false);
    }

    public static void shareToWechatTimeline (BaseActivity activity, ActionData actionData, byte[] bytes) {
        shareViaWechat(activity, actionData, bytes, true);
    }

    /**
     * 分享到微博.
     * */
    public static void shareToWeibo (BaseActivity activity, ActionData actionData, Bitmap bitmap) {
        AppidObject appidObject = new AppidObject();
        // Unlike the other paths, Weibo also needs a redirect address and a comma-separated scope
        // listing the requested permissions.
        appidObject.appid = AppConfig.qqAppId;
        appidObject.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        appidObject.scope = "allemail,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write," +
                "statuses_to_me_read,follow_app_official_microblog," +
                "invitation_write";
        final IShareManager shareManager = ShareManagerFactory.getInstance(activity)
                .createShareManager(appidObject, ShareManagerFactory.ProviderType.WEIBO);
        if (!shareManager.isInstalled()) {
            Toast.makeText(HaiTaoApp.getInstance(), HaiTaoApp.getInstance().getString(R.string.weibo_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        WeiboShareObject weiboObject = new WeiboShareObject();
        weiboObject.shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE;
        weiboObject.activity = activity;
        weiboObject.text = buildWeiboText(actionData);
        // The title and description both carry the item title, while the post text comes from
        // buildWeiboText.
        weiboObject.title = actionData.getTitle();
        weiboObject.description = actionData.getTitle();
        weiboObject.webpageUrl = actionData.getUrl();
        // One bitmap serves as both the image and the thumbnail.
        weiboObject.imageBmp = bitmap;
        weiboObject.thumbBmp = bitmap;

        shareManager.share(weiboObject, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only the Weibo path tells the user the outcome, with a success or failure toast
                // before the manager is destroyed.
                Toast.makeText(HaiTaoApp.getInstance(), "微博分享成功", Toast.LENGTH_SHORT).show();
                shareManager.destroy();
            }

            @Override
            public void onFail(int i, String s) {
                Toast.makeText(HaiTaoApp.getInstance(), "微博分享失败", Toast.LENGTH_SHORT).show();
                shareManager.destroy();
            }
        });
    }

    private static String buildWeiboText(ActionData actionData) {
        // Returns fixed text; the actionData argument is not used.
        return "我在 @示例商店 种草这件商品：";
    }

    public static void openShareDialog(Context context, ActionData shareData, String fromWhere) {
        // The shareData null check comes first so getUrl is never called on null. A missing URL or
        // null context also ends here with a toast.
        if (shareData == null || TextUtils.isEmpty(shareData.getUrl()) || context == null) {
            Toast.makeText(HaiTaoApp.getInstance(), R.string.couldnt_get_share_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // The analytics event is recorded only after validation passes, just before the dialog
        // opens.
        AnalyticsTracker.getInstance().trackShareDialogShow(fromWhere, shareData.getTitle(), shareData.getUrl());
        Intent intent = new Intent(context, ShareDialogActivity.class);
        // The dialog receives the whole ActionData as an extra.
        intent.putExtra("intent_key_share_data", shareData);
        context.startActivity(intent);
    }
}
