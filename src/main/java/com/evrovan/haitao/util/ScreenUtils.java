/*
 * Screen and build helpers backed by static state. The window manager and display are fetched when
 * the class is first loaded, so the app instance must already exist by then. getShortSide
 * re-measures the default display on every call through updateScreenSize, which stores the shorter
 * and longer display edges in static fields.
 */
package com.evrovan.haitao.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evrovan.haitao.HaiTaoApp;

public class ScreenUtils {
    private static DisplayMetrics displayMetrics = null;

    private static WindowManager windowManager = (WindowManager) HaiTaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
    private static Display defaultDisplay = windowManager.getDefaultDisplay();

    private static int shortSide = 0;
    private static int longSide = 0;

    /**
     * Checks whether the app's own ApplicationInfo carries FLAG_DEBUGGABLE.
     */
    public static boolean isDebuggable() {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = HaiTaoApp.getInstance().getApplicationContext()
                    .getPackageManager().getApplicationInfo(
                            HaiTaoApp.getInstance().getApplicationContext().getPackageName(), 0);
            // If the package lookup or anything else throws, debuggable keeps its initial false.
            debuggable = ((0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    public static int getShortSide() {
        updateScreenSize();
        return shortSide;
    }

    @SuppressWarnings("deprecation")
    public static void updateScreenSize() {
        WindowManager wm = (WindowManager) HaiTaoApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // Every branch computes the same min and max, so the stored sides do not depend on
        // rotation. For example, 1080x1920 and 1920x1080 both give short 1080 and long 1920.
        if (display.getOrientation() == Surface.ROTATION_90
                || display.getOrientation() == Surface.ROTATION_270) {
            if (displayWidth < displayHeight) {
                shortSide = Math.min(displayWidth, displayHeight);
                longSide = Math.max(displayWidth, displayHeight);
            } else {
                shortSide = Math.min(displayWidth, displayHeight);
                longSide = Math.max(displayWidth, displayHeight);
            }
        } else {
            shortSide = Math.min(displayWidth, displayHeight);
            longSide = Math.max(displayWidth, displayHeight);

        }
    }
}
