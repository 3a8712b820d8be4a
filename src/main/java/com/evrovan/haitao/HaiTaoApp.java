/*
 * Application subclass that stores itself in a static field from its constructor, so any code can
 * reach the running app through getInstance. Android calls attachBaseContext before onCreate, so
 * MultiDex is installed before anything else runs. onCreate then registers a connectivity receiver
 * and initialises analytics, push, the user session, the database, ConfigUtils debug state and
 * crash reporting, in that order. runOnMainThread posts work to a Handler created while the
 * application object is being constructed, which Android does on the main thread.
 */
package com.evrovan.haitao;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.evrovan.haitao.common.UmengHelper;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.db.DbManager;
import com.evrovan.haitao.receiver.NetStatusReceiver;
import com.evrovan.haitao.util.MobileIdHelper;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.plus.SogouPlus;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HaiTaoApp extends Application {
    /**
     * Set in the constructor, so getInstance throws only if it is called before the framework has
     * created the application.
     */
    private static HaiTaoApp instance;
    private Handler handler = new Handler();
    /**
     * 监听网络变化
     */
    NetStatusReceiver netStatusReceiver;

    public HaiTaoApp() {
        instance = this;
    }

    public static HaiTaoApp getInstance() {
        if (instance == null) {
            throw new RuntimeException("call getApp too early!!!");
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver stays registered for the whole process, because the Application is never
        // unregistered.
        registerNetReceiver();
        UmengHelper.initAnalytics(this);
        UmengHelper.initPush(this);
        UserSession.getInstance().init(this);
        DbManager.getInstance().init(this);
        SogouPlus.setAppId(AppConfig.channelId);
        ConfigUtils.syncIsDebug(this);
        initBugly();
    }

    private void initBugly() {
        Context context = getApplicationContext();
// 获取当前包名
        String packageName = context.getPackageName();
// 获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());
// 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(AppConfig.getProductCode());
        strategy.setAppVersion("ONLINE_1.2.8");
        // Crash uploads come from the main process, whose name equals the package name. If the
        // process name cannot be read (null), this process is allowed to upload as well.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
// 初始化Bugly
        CrashReport.initCrashReport(context, AppConfig.buglyAppId, false, strategy);
        CrashReport.setUserId(MobileIdHelper.getMobileId());
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, trimmed, or null on any failure. The file
     * separates arguments with NUL characters, and trim strips those because it removes every char
     * up to U+0020.
     */
    private static String readProcessName(int pid) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 注册检测网络变化广播
     */
    private void registerNetReceiver() {
        netStatusReceiver = new NetStatusReceiver();
        registerReceiver(netStatusReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Has to run here rather than in onCreate, so that classes in the secondary dex files can
        // be loaded before initialisation touches them.
        MultiDex.install(this);
    }


    public void runOnMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * The argument is a color resource id, not an ARGB value; it is resolved against the app's
     * current resources.
     */
    public int resolveColor(int color) {
        return getResources().getColor(color);
    }

}
