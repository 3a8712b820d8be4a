/*
 * Tests ShareUtils.openShareDialog and ShareDialogActivity. The sheet gets ActionData, prepares
 * its share image in the background and stores it in shareImageFile. Each button then hands a
 * message to a share provider, copies the link, opens the QR screen or cancels. Providers log what
 * they receive under the ShareManagerFactory tag; tap clears the log before each click, so shared
 * only sees that tap's calls.
 */
package com.evrovan.haitao.pop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.activity.ShareDialogActivity;
import com.evrovan.haitao.activity.ShowQRCodeActiviy;
import com.evrovan.haitao.pojo.ActionData;
import com.evrovan.haitao.util.ShareUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSheetTest {
    static final String URL = "https://shop.example/haitao2/h5/release/detail.html?id=7";

    @Before
    public void setUp() {
        AppTestSupport.shop();
    }

    static ActionData data(String url, String title, String image) {
        // Gson reads this single-quoted JSON. A null title is written as bare null, so the field
        // is null and not the text "null".
        return new Gson().fromJson("{type:'doshare',reason:'好物推荐',url:'" + url + "',title:" + (title == null ? null : "'" + title + "'")
                + ",image:'" + image + "'}", ActionData.class);
    }

    static Intent open(ActionData data) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.openShareDialog(page, data, "h5page");
        // Null when openShareDialog refused to open the sheet.
        return shadowOf(page).getNextStartedActivity();
    }

    static File imageFile(ShareDialogActivity a) {
        try {
            // Reads the private shareImageFile field, which stays null until the share image is
            // ready; a reflection failure turns into a test failure.
            java.lang.reflect.Field f = ShareDialogActivity.class.getDeclaredField("shareImageFile");
            f.setAccessible(true);
            return (File) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The sheet once its share image is ready (when wait is set; AsyncTask runs one task at a time). */
    static ShareDialogActivity sheet(Intent intent, boolean wait) {
        ShareDialogActivity a = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        // Pass false when the image can never be made or is not needed, so the test does not fail
        // waiting for it.
        if (wait) {
            assertTrue(AppTestSupport.idleUntil(() -> imageFile(a) != null));
        }
        return a;
    }

    static void tap(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so "QQ"
        // also finds the longer QQ label. removeIf keeps exact matches only.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !label.contentEquals(((android.widget.TextView) v).getText()));
        ShadowLog.clear();
        found.get(0).performClick();
        // Idling once lets work posted by the click run before the test checks.
        AppTestSupport.idleUntil(() -> true);
    }

    /** What the share stand-in was last given for the provider, or null. */
    static String shared(String provider) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareManagerFactory")) {
            // The trailing space keeps one provider name from matching another that starts with
            // it; only the last matching message is returned.
            if (item.msg.startsWith(provider + " ")) {
                last = item.msg;
            }
        }
        return last;
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) {
            // A null text fails with the missing part named, and does not throw a
            // NullPointerException.
            assertTrue(text + " lacks " + part, text != null && text.contains(part));
        }
    }

    @Test
    public void sheetSharesToEachTargetCopiesLinkOpensQrAndCancels() {
        String img = AppTestSupport.shop().baseUrl() + "img/share.png";
        Intent intent = open(data(URL, "春季新品", img));
        assertEquals(ShareDialogActivity.class.getName(), intent.getComponent().getClassName());

        // Each share finishes the sheet, so every later tap builds a fresh sheet from the same
        // intent.
        ShareDialogActivity a = sheet(intent, true);
        tap(a, "微信好友");
        assertTrue(a.isFinishing());
        // WeChat friends gets scene=false and moments gets scene=true. The title gets a bracketed
        // prefix for WeChat and QQ but not for Weibo, and the thumbnails are 100 × 100.
        assertHas(shared("WECHAT"), "scene=false", "title=【海淘】春季新品", "description=好物推荐", "webpageUrl=" + URL, "thumbByte=100x100");
        tap(a = sheet(intent, true), "朋友圈");
        assertHas(shared("WECHAT"), "scene=true", "thumbByte=100x100");
        tap(a = sheet(intent, true), "微博");
        assertHas(shared("WEIBO"), "title=春季新品", "webpageUrl=" + URL, "imageBmp=100x100", "thumbBmp=100x100");
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
        tap(a = sheet(intent, true), "QQ");
        // QQ receives the image url itself, not bitmap bytes.
        assertHas(shared("QQ"), "SHARE_TO_QQ_TYPE_IMAGE_TEXT", "title=【海淘】春季新品", "summary=好物推荐", "targetUrl=" + URL, "imageUrl=" + img);
        tap(a = sheet(intent, true), "QQ空间");
        assertHas(shared("QQ"), "SHARE_TO_QZONE_TYPE_IMAGE_TEXT", "targetUrl=" + URL);
        assertTrue(a.isFinishing());

        tap(a = sheet(intent, true), "复制链接");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        tap(a = sheet(intent, true), "二维码");
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowQRCodeActiviy.class.getName(), qr.getComponent().getClassName());
        assertEquals(URL, qr.getStringExtra("intent_key_url_for_qr_code"));
        assertEquals("春季新品", qr.getStringExtra("intent_key_title_for_qr_code"));
        assertTrue(a.isFinishing());

        tap(a = sheet(intent, true), "取消");
        assertTrue(a.isFinishing());
        // Cancel finishes without sending anything to any provider.
        assertTrue(ShadowLog.getLogsForTag("ShareManagerFactory").isEmpty());
    }

    @Test
    public void noShareUrlOpensNoSheetAndSheetButtonsRefuse() {
        // An empty share url opens no sheet and shows a toast; null data opens no sheet either.
        assertNull(open(data("", "T", "x")));
        assertEquals("获取分享内容失败", ShadowToast.getTextOfLatestToast());
        assertNull(open(null));

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra("intent_key_share_data", data("", "T", AppTestSupport.shop().baseUrl() + "img/e.png"));
        ShareDialogActivity a = sheet(empty, true);
        tap(a, "二维码");
        // With an empty url, the QR button neither starts an activity nor closes the sheet.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, "复制链接");
        // Copying an empty url shows a failure toast and still finishes the sheet.
        assertEquals("复制失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // No share data at all: the share buttons do nothing, and only cancel finishes.
        a = sheet(new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class), false);
        tap(a, "微信好友");
        tap(a, "QQ");
        assertFalse(a.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("ShareManagerFactory").isEmpty());
        tap(a, "取消");
        assertTrue(a.isFinishing());
    }

    static File png(int width, int height) throws Exception {
        // A solid red PNG of the given size, saved in the cache dir under a name built from that
        // size.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static boolean red(int c) {
        // Loose limits allow for colours blended by scaling and compression.
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    static boolean white(int c) {
        return Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220;
    }

    @Test
    public void shareImageIsSquaredOnWhiteAndThumbnailsAre100() throws Exception {
        Bitmap tall = BitmapFactory.decodeFile(imageFile(sheet(new Intent().putExtra("intent_key_share_data",
                data(URL, "T", png(60, 100).getPath())), true)).getPath());
        // A 60 × 100 image becomes 100 × 100 with the red centred across x = 20..80, so x = 8 and
        // x = 92 are white. Points (23, 5) and (76, 95) fall inside the band.
        assertEquals(100, tall.getWidth());
        assertEquals(100, tall.getHeight());
        assertTrue(white(tall.getPixel(8, 50)) && red(tall.getPixel(50, 50)) && white(tall.getPixel(92, 50)));
        assertTrue(red(tall.getPixel(23, 5)) && red(tall.getPixel(76, 95)));

        ShareDialogActivity a = sheet(new Intent().putExtra("intent_key_share_data", data(URL, "T", png(100, 61).getPath())), true);
        Bitmap wide = BitmapFactory.decodeFile(imageFile(a).getPath());
        // A 100 × 61 image is padded top and bottom instead, with red across about y = 19.5..80.5,
        // so y = 8 and y = 92 are white.
        assertEquals(100, wide.getHeight());
        assertTrue(white(wide.getPixel(50, 8)) && red(wide.getPixel(50, 50)) && white(wide.getPixel(50, 92)));
        tap(a, "微信好友");
        assertHas(shared("WECHAT"), "thumbByte=100x100");

        // The image url cannot be fetched, so the sheet is not waited on.
        a = sheet(new Intent().putExtra("intent_key_share_data", data(URL, null, AppTestSupport.shop().baseUrl() + "none.png")), false);
        tap(a, "微博");
        // Weibo still gets a 100 × 100 image.
        assertHas(shared("WEIBO"), "imageBmp=100x100");
        assertTrue(a.isFinishing());
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        // After 1.5 seconds no share file has been made from the missing image.
        assertNull(imageFile(a));
    }
}
