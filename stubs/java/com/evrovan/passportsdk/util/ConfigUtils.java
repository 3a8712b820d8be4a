// Stand-in for the maker's passport SDK (com.evrovan.passportsdk), written from the app's callers.
package com.evrovan.passportsdk.util;

import android.content.Context;

public class ConfigUtils {
    /** The stand-in has no debug switch to sync. */
    public static void syncIsDebug(Context context) {
    }
}
