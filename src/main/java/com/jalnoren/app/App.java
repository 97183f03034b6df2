/*
 * Starts the app's shared services and relays app-wide lifecycle events to the modules. onCreate
 * stores the singleton, gives AiolosCore the context, reads the debug flag and version code,
 * registers four plugin modules, then calls every module's onApplicationCreate. ActivityTracker
 * keeps curAct at the most recently created or resumed activity. It also counts started
 * activities: modules get onAppForeground when the count rises from zero to one, and
 * onAppBackground when it falls back to zero. Destroyed activities are cleared from both curAct
 * and mainActivity.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;

import androidx.core.content.pm.PackageInfoCompat;

import com.jalnoren.aiolos.AiolosCore;
import com.jalnoren.base.AppModule;
import com.jalnoren.plugin.audioplay.PluginAudioPlay;
import com.jalnoren.plugin.backgroundmanager.PluginBackgroundManager;
import com.jalnoren.plugin.gamepay.PluginPurchaseView;
import com.jalnoren.plugin.rate.manager.RateWindowManager;
import com.jalnoren.plugin.shop.PluginShop;
import com.ralbetec.jalnoren.baseservice.AppModuleManager;
import com.ralbetec.jalnoren.baseservice.BBAppHelper;
import com.superdo.magina.autolayout.AutoLayout;

/**
 * The application: creates and registers the modules, and tells them of app create and of coming
 * to the foreground and going to the background. Keeps the current and the main (home) activity.
 */
public class App extends Application {
    /**
     * Set in onCreate; get() returns null until then.
     */
    private static App instance;

    public Activity mainActivity;
    public boolean debug;
    /**
     * The long version code cast to int, or 0 when the package info cannot be found.
     */
    public int versionCode;
    /** Time of the last accepted ad click (ms). */
    public long lastTime;

    private Activity curAct;
    private int startedCount;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before the other setup, so any aiolos store used later already has a context to
        // open its preferences with.
        AiolosCore.getInstance().init(this);
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            versionCode = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        BBAppHelper.recordAppStart(versionCode);
        // Registered in Application.onCreate, before any activity exists, so the started count
        // begins at zero with the first activity.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        registerModules();
        RateWindowManager.getInstance().addRateStartProcess();
        // Runs only after registerModules, so every registered module is in the list when the hook
        // fires.
        for (AppModule<?> module : AppModuleManager.get().getModules()) {
            module.onApplicationCreate();
        }
    }

    /**
     * One line per module.
     */
    private void registerModules() {
        AppModuleManager.get().register(new PluginAudioPlay(this));
        AppModuleManager.get().register(new PluginPurchaseView(this));
        AppModuleManager.get().register(new PluginShop(this));
        AppModuleManager.get().register(new PluginBackgroundManager(this));
    }

    public Activity getCurAct() {
        return curAct;
    }

    /**
     * Screen size in pixels with width the short side and height the long side, whatever the
     * orientation; heightUnit is the long side in layout units.
     */
    public static PhoneConf getPhoneConf() {
        // Example: a 1080 by 2340 screen held in landscape reports 2340 by 1080 and still gives
        // width 1080 and height 2340. heightUnit is 2340 divided by AutoLayout's unit size,
        // truncated to an int.
        DisplayMetrics dm = get().getResources().getDisplayMetrics();
        PhoneConf conf = new PhoneConf();
        conf.width = Math.min(dm.widthPixels, dm.heightPixels);
        conf.height = Math.max(dm.widthPixels, dm.heightPixels);
        conf.heightUnit = (int) (conf.height / AutoLayout.getUnitSize());
        return conf;
    }

    /**
     * Finishes every activity and ends the process.
     */
    public void exitImmediately() {
        if (curAct != null) {
            // finishAffinity closes curAct and the activities below it in its task. killProcess
            // then ends the process, even when no activity was held.
            curAct.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    public static class PhoneConf {
        public int width;
        public int height;
        public int heightUnit;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set on create as well as on resume, so curAct points at a new activity even before
            // its first resume.
            curAct = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Starts are counted, not resumes. When one activity opens another, the new one starts
            // before the old one stops, so the count stays above zero and the modules see no
            // background/foreground pair in between.
            startedCount++;
            if (startedCount == 1) {
                for (AppModule<?> module : AppModuleManager.get().getModules()) {
                    module.onAppForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            curAct = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                for (AppModule<?> module : AppModuleManager.get().getModules()) {
                    module.onAppBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so a newer activity
            // already in curAct is kept.
            if (curAct == activity) {
                curAct = null;
            }
            if (mainActivity == activity) {
                mainActivity = null;
            }
        }
    }
}
