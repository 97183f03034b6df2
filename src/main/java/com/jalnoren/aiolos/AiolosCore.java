package com.jalnoren.aiolos;

import android.content.Context;

/**
 * Holds the application context for the aiolos utilities. The app's start calls init.
 */
public class AiolosCore {
    private static final AiolosCore INSTANCE = new AiolosCore();

    private Context context;

    public static AiolosCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
