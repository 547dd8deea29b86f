/*
 * Clears every .xml preferences file in the app's shared_prefs folder: it cuts the 4-character
 * extension and clears the file through getSharedPreferences. The files stay on disk, and a
 * missing folder means nothing to do.
 */
package com.bsj.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {
    public static void cleanSharedPreference(Context context) {
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(".xml")) {
                context.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
