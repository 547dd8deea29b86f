/*
 * Saves the application context statically and initializes xUtils in onCreate; getContext gives
 * null before that.
 */
package com.bsj.application;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
