// Stand-in for the Tencent MID SDK (com.tencent.mid), written from the app's callers.
package com.tencent.mid.api;

import android.content.Context;

public class MidService {
    /** No id is available, so callers use their own fallback. */
    public static String getMid(Context context) {
        return null;
    }
}
