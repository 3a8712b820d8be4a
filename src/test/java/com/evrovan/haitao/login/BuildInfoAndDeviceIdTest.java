/*
 * Tests the build-info screen reached by tapping the logo on the fast-login screen, and how
 * MobileIdHelper stores the device id. The first test pins the default time zone to UTC so the
 * build time renders as one fixed string, and restores the old zone in finally. The second test
 * reaches the helper's private static cache by reflection and clears it before each lookup so the
 * helper reads its stored copies again. It restores the cached value at the end. The third test
 * checks where StorageDirs.getInternalDir falls back to when the context reports no files folder.
 */
package com.evrovan.haitao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;

import com.evrovan.haitao.*;
import com.evrovan.haitao.activity.*;
import com.evrovan.haitao.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** J23 the build info screen and J26 the device id. */
@RunWith(RobolectricTestRunner.class)
public class BuildInfoAndDeviceIdTest {
    @Test
    public void buildInfoFromLogoTapsShowsItsTextsCopiesTheIdAndAppliesTheHost() {
        AppTestSupport.shop();
        TimeZone zone = TimeZone.getDefault();
        // Without UTC the build time shown would shift with the machine's zone and the exact text
        // below would not match.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            FastLoginActivity login = Ui.fastLogin(Ui.fastLoginIntent(HomeActivity.TAG));
            // Eight taps 100 ms apart all land inside the quick-tap window, so the eighth tap
            // starts BuildInfoActivity.
            for (int i = 0; i < 8; i++) {
                Ui.click(login, R.id.iv_logo);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The intent the login screen started is replayed into a real BuildInfoActivity so its
            // views can be read.
            BuildInfoActivity a = Robolectric.buildActivity(BuildInfoActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            assertEquals("version:1.2.8", Ui.text(a, R.id.tv_version));
            assertEquals("channel:official", Ui.text(a, R.id.tv_channel));
            assertEquals("Build : 2018-03-13 04:05:32", Ui.text(a, R.id.tv_build_time));
            // Either build type is accepted, so the test passes on debug and release variants
            // alike.
            assertTrue(Ui.text(a, R.id.tv_build_status).matches("Build status : (debug|release)"));
            assertEquals(MobileIdHelper.getMobileId(), Ui.text(a, R.id.et_user_mid));

            // The copy button must put exactly the helper's id on the clipboard and confirm it
            // with a toast. The host button then toasts and finishes the screen.
            Ui.click(a, R.id.btn_user_mid);
            ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(MobileIdHelper.getMobileId(), clipboard.getText().toString());
            assertEquals("设备id 已经拷贝至剪贴板", ShadowToast.getTextOfLatestToast());
            Ui.click(a, R.id.btn_host);
            assertEquals("主页 应用成功！", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deviceIdIsKeptInPreferencesAndAFileWithAUuidWhenTheIdServiceGivesNone() throws Exception {
        Field cached = MobileIdHelper.class.getDeclaredField("mobileId");
        cached.setAccessible(true);
        // Kept so the finally block can put the cache back for later tests.
        Object before = cached.get(null);
        SharedPreferences sp = HaiTaoApp.getInstance().getSharedPreferences("papa_mobile_id_sp", Context.MODE_PRIVATE);
        String file = StorageDirs.getHaitaoDir().getAbsolutePath();
        try {
            // Clearing the preferences and emptying the file leaves no stored id, so the call
            // below has to create one.
            sp.edit().clear().commit();
            FileCache.writeFile(file, "", false);
            cached.set(null, null);
            String id = MobileIdHelper.getMobileId();
            // Parsing the id and printing it again only round-trips for a canonical lower-case
            // UUID string.
            assertEquals(id, UUID.fromString(id).toString());
            assertEquals(id, sp.getString("papa_mobile_id", null));
            assertEquals(id, FileCache.readFile(file));
            // assertSame shows the second call returns the cached object rather than a fresh read.
            assertSame(id, MobileIdHelper.getMobileId());

            // A stored "0" is not accepted. With the cache cleared, the helper takes the id from
            // the file and writes it back over the "0".
            sp.edit().putString("papa_mobile_id", "0").commit();
            cached.set(null, null);
            assertEquals(id, MobileIdHelper.getMobileId());
            assertEquals(id, sp.getString("papa_mobile_id", null));
            // Any other preference value wins over the file copy and is returned as is.
            sp.edit().putString("papa_mobile_id", "from-prefs").commit();
            cached.set(null, null);
            assertEquals("from-prefs", MobileIdHelper.getMobileId());
        } finally {
            cached.set(null, before);
        }
    }

    @Test
    public void internalDirFallsBackToTheAppFilesFolderWhenTheLookupGivesNone() {
        // A wrapper whose getFilesDir returns null makes the normal lookup give nothing.
        Context noFiles = new ContextWrapper(HaiTaoApp.getInstance()) {
            @Override
            public File getFilesDir() {
                return null;
            }
        };
        File dir = StorageDirs.getInternalDir(noFiles);
        // The fallback is the files folder under the app's data dir, and it must exist as a
        // directory after the call.
        assertEquals(new File(HaiTaoApp.getInstance().getApplicationInfo().dataDir, "files"), dir);
        assertTrue(dir.isDirectory());
    }
}
