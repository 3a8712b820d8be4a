/*
 * Checks that ShowQRCodeActiviy turns the url extra into a QR code, shows it in iv_qr_img and
 * hides the loading view. It saves the bitmap in FileCache under a path built from the url, and on
 * a later start with the same url it shows the cached file. Images are checked by decoding them
 * with ZXing; native graphics mode makes bitmaps and canvases really draw pixels.
 */
package com.evrovan.haitao.pop;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.haitao.AppTestSupport;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.ShowQRCodeActiviy;
import com.evrovan.haitao.util.FileCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    @Before
    public void setUp() {
        AppTestSupport.shop();
    }

    static ShowQRCodeActiviy show(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowQRCodeActiviy.class);
        if (url != null) {
            // The title is only added along with a url, so a null url starts the activity with no
            // extras at all.
            intent.putExtra("intent_key_url_for_qr_code", url).putExtra("intent_key_title_for_qr_code", "T");
        }
        return Robolectric.buildActivity(ShowQRCodeActiviy.class, intent).setup().get();
    }

    /** The text of the QR code drawn by the drawable, placed on a white border. */
    static String read(Drawable d) throws Exception {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // Leaves 20 white pixels on each side as a quiet zone for the decoder; for example, a
        // 330-wide code becomes 370 wide.
        Bitmap b = Bitmap.createBitmap(w + 40, h + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        canvas.translate(20, 20);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white. decode throws when no code
        // is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    static String read(Bitmap b) throws Exception {
        // Wraps the bitmap so the cached file is decoded by the same drawable path.
        return read(new android.graphics.drawable.BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), b));
    }

    @Test
    public void qrCodeMadeCachedAndShownFromCacheNextTime() throws Exception {
        String url = "https://shop.example/haitao2/h5/release/detail.html?id=7&from=分享";
        ShowQRCodeActiviy a = show(url);
        ImageView img = (ImageView) a.findViewById(R.id.iv_qr_img);
        assertTrue(AppTestSupport.idleUntil(() -> img.getDrawable() != null));
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        assertEquals(url, read(img.getDrawable()));
        Bitmap cached = BitmapFactory.decodeFile(FileCache.getQrCodePath(url));
        // The cached image is 330 pixels wide and holds the same url as the one on screen.
        assertEquals(330, cached.getWidth());
        assertEquals(url, read(cached));

        // Puts a code for different text under the same url's cache path. The second screen then
        // has to show that text, which proves it reads the cache instead of making a new code.
        FileCache.saveQrCode(FileCache.createQrCode("from the cache"), url);
        ShowQRCodeActiviy again = show(url);
        // This is checked before any idling, so the loading view is already hidden once setup
        // ends.
        assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());
        ImageView img2 = (ImageView) again.findViewById(R.id.iv_qr_img);
        assertTrue(AppTestSupport.idleUntil(() -> img2.getDrawable() != null));
        assertEquals("from the cache", read(img2.getDrawable()));
        again.findViewById(R.id.iv_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void noOrEmptyUrlLeavesSpinnerAndCachesNothing() {
        for (String url : new String[]{null, ""}) {
            ShowQRCodeActiviy a = show(url);
            long end = System.currentTimeMillis() + 1000;
            // There is no condition to wait for, so the test simply runs the looper for a second
            // before checking.
            AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
            assertNull(((ImageView) a.findViewById(R.id.iv_qr_img)).getDrawable());
            assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
            // Neither null nor an empty url may leave a file at the path FileCache gives for it.
            assertFalse(new File(FileCache.getQrCodePath(url)).exists());
        }
    }
}
