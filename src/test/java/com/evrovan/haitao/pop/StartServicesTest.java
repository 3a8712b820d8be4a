/*
 * Checks that, once the application has started, the umeng_general_config preferences hold
 * AppConfig.appKey under "appkey". Robolectric creates the application before the test runs, so no
 * start call is needed.
 */
package com.evrovan.haitao.pop;

import static org.junit.Assert.*;

import android.content.Context;

import com.evrovan.haitao.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
    /** Push and crash-report stand-ins keep nothing; what start leaves is Umeng's own config. */
    @Test
    public void startConfiguresUmengWithAppKey() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(AppConfig.appKey, app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).getString("appkey", null));
    }
}
