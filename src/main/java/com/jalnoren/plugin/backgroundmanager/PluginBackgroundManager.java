package com.jalnoren.plugin.backgroundmanager;

import android.content.Context;

import com.jalnoren.base.AppModule;
import com.jalnoren.base.constants.AppModuleName;

/**
 * The background module: the app exits a while after going to the background (ExitAppScheduler);
 * coming back cancels it.
 */
public class PluginBackgroundManager extends AppModule<PluginBackgroundManager> {
    public PluginBackgroundManager(Context context) {
        super(context);
    }

    @Override
    public String desc() {
        return AppModuleName.BackgroundManager;
    }

    @Override
    public String getModuleName() {
        return AppModuleName.BackgroundManager;
    }

    @Override
    public PluginBackgroundManager getModuleImpl() {
        return this;
    }

    @Override
    public void onAppForeground() {
        ExitAppScheduler.cancelWork();
    }

    @Override
    public void onAppBackground() {
        ExitAppScheduler.startWork();
    }
}
