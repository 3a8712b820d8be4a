/*
 * Reads and writes string settings in a single private SharedPreferences file reached through the
 * app instance. Writes go through commitEditor, which picks the save call the running platform
 * supports.
 */
package com.evrovan.haitao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.haitao.HaiTaoApp;

public class PrefsUtils {
    public static void putSetting(String key, String value) {
        SharedPreferences prefs = HaiTaoApp.getInstance().getSharedPreferences("sogou_haitao_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        commitEditor(editor);
    }

    public static String getSetting(String key, String def) {
        SharedPreferences prefs = HaiTaoApp.getInstance().getSharedPreferences("sogou_haitao_setting", Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    /**
     * apply saves asynchronously and exists only from API level 9; older platforms fall back to
     * the blocking commit. A null editor is ignored.
     */
    public static void commitEditor(final SharedPreferences.Editor editor){
        if(editor != null){
            if(Build.VERSION.SDK_INT < 9){
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }
}
