/*
 * Static shortcuts to the application object from App.get() and to the activity that it reports as
 * current through getCurAct().
 */
package com.ralbetec.jalnoren.base;

import android.app.Activity;
import android.content.Context;

import com.jalnoren.app.App;

/**
 * The app's context and current activity.
 */
public class BBHelper {
    public static Context getAppContext() {
        return App.get();
    }

    public static Activity getCurActivity() {
        return App.get().getCurAct();
    }
}
