package com.jalnoren.base;

import android.content.Context;

/**
 * A module of the app: named, with an implementation that others reach through
 * AppModuleManager, and hooks the app calls as it runs.
 */
public abstract class AppModule<T> {
    protected final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    public abstract String desc();

    public abstract String getModuleName();

    public abstract T getModuleImpl();

    public void onApplicationCreate() {
    }

    public void onAppForeground() {
    }

    public void onAppBackground() {
    }

    public void onHomePageCreate() {
    }
}
