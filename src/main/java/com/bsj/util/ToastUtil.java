/*
 * Shows toasts from any thread by posting them to the main looper with the application context;
 * the call returns before the toast appears.
 */
package com.bsj.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bsj.application.BaseApplication;

public class ToastUtil {
    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), msg, duration).show();
            }
        });
    }
}
