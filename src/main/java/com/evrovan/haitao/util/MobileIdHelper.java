/*
 * Supplies a device identifier that persists across runs, looked up in layers. It checks an
 * in-memory static first, then a private SharedPreferences entry, then a file under the app's
 * storage directory, and finally generates a fresh value. Each lower layer writes its result back
 * to the layer above, and an empty or "0" value counts as absent at every layer.
 */
package com.evrovan.haitao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.haitao.HaiTaoApp;
import com.tencent.mid.api.MidService;

import java.util.UUID;

public class MobileIdHelper {
    private static String mobileId;

    /**
     * Synchronized so that concurrent first calls cannot each run the lookup and generate
     * different IDs. If the lookup yields nothing, the field stays empty and the next call
     * retries.
     */
    public synchronized static String getMobileId() {
        if (TextUtils.isEmpty(mobileId)) {
            mobileId = readOrCreateMobileId();
        }
        return mobileId;
    }

    private static String readOrCreateMobileId() {
        SharedPreferences sp = HaiTaoApp.getInstance().getSharedPreferences("papa_mobile_id_sp", Context.MODE_PRIVATE);
        String id = sp.getString("papa_mobile_id", null);
        if (TextUtils.isEmpty(id) || "0".equals(id)) {
            id = loadMobileIdFromFile();
            // commit writes synchronously, so the value is stored before the method returns.
            sp.edit().putString("papa_mobile_id", id).commit();
        }

        return id;
    }

    private static String loadMobileIdFromFile () {
        String id = null;
        try {
            id = FileCache.readFile(StorageDirs.getHaitaoDir().getAbsolutePath()).toString();
            if (TextUtils.isEmpty(id) || "0".equals(id)) {
                id = generateMobileId();
                FileCache.writeFile(StorageDirs.getHaitaoDir().getAbsolutePath(), id, false);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After an exception this returns whatever id held at that point: null if the read failed,
        // or the generated ID if only the write failed.
        return id;

    }

    private static String generateMobileId () {
        String id = MidService.getMid(HaiTaoApp.getInstance());
        if (TextUtils.isEmpty(id) || "0".equals(id)) {
            // A random UUID is used when MidService gives no usable ID.
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
