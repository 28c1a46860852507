/*
 * Sets up process-wide services at startup: multidex in attachBaseContext, then analytics
 * pre-initialization in onCreate. Crash reporting and upgrade checks through initBugly start here
 * only when the declaration was already accepted. Otherwise SplashActivity calls initBugly after
 * acceptance.
 */
package com.melberia.wxyydc.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.util.AppUtils;
import app.util.PrefsUtil;

import java.io.File;

public class MainApplication extends Application {
    /**
     * Does nothing while needsDeclare is true, so crash reporting starts only once that flag
     * has been stored as false.
     */
    public void initBugly() {
        if (PrefsUtil.needsDeclare(this)) {
            return;
        }
        BuglyStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(AppUtils.getChannel(this));
        Beta.autoInit = false;
        Beta.autoCheckUpgrade = true;
        Beta.initDelay = 4000L;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APPID", false, strategy);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the time any startup code uses them.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        MMKV.c(new File(Environment.getExternalStorageDirectory() + "/.wxyydc").getAbsolutePath());
        if (!PrefsUtil.needsDeclare(this)) {
            initBugly();
        }
    }
}
