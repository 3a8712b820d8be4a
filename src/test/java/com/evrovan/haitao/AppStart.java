package com.evrovan.haitao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): HaiTaoApp from the manifest, then the manifest's launcher activity,
 * against the shop server replacement; prints what the screen shows and writes screenshot.png.
 * Run on its own with -Dtest=AppStart; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("shop server replacement: " + AppTestSupport.shop().baseUrl());
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The config fetched from the shop server may start the pop ad over the home screen.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("config fetched, started over home: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen texts: " + AppTestSupport.visibleTexts(decor));
        printWebViews(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: screenshot.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private static void printWebViews(View view) {
        if (view instanceof WebView && view.isShown()) {
            System.out.println("web view loads: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printWebViews(group.getChildAt(i));
            }
        }
    }
}
