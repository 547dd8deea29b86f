/*
 * Static helpers for the app-wide "config" preferences, network state, the package version, screen
 * width and file downloads. Preferences go through BaseApplication's context, so they work only
 * after the application's onCreate has run. Values are kept either as booleans or as strings.
 */
package com.bsj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bsj.application.BaseApplication;
import com.bsj.application.TrackingConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class CommonUtil {
    private static SharedPreferences getPreferences() {
        return BaseApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Only Boolean.class reads a boolean, defaulting to false; any other type reads a string,
     * defaulting to an empty string. Reading a key saved as a boolean this way throws
     * ClassCastException.
     */
    public static Object getPreference(String key, Class<?> type) {
        if (type == Boolean.class) {
            return getPreferences().getBoolean(key, false);
        }
        return getPreferences().getString(key, "");
    }

    /**
     * Anything other than a Boolean is saved as its String.valueOf text, so 88 becomes "88" and
     * null becomes "null"; commit writes before returning.
     */
    public static void setPreferences(String key, Object value) {
        if (value instanceof Boolean) {
            getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            getPreferences().edit().putString(key, String.valueOf(value)).commit();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reports version "0".
            return "0";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void DownLoadFile(String url, String name, Callback.ProgressCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        // The name is appended directly, so it must start with a separator, for example
        // "/cloud_cheanbao.apk".
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + name);
        params.setAutoRename(false);
        // Returns at once; the callback gets progress and then the saved file or the error.
        x.http().get(params, callback);
    }

    public static String getAppProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
