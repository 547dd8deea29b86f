/*
 * HTML_PATH and FILE_PATH are computed once, when the class loads, so a later change to
 * CLOUD_BASE_URL does not reach HTML_PATH. The session fields start at 0 or null.
 */
package com.bsj.application;

import android.os.Environment;

public class Resource {
    public static String HTML_PATH = TrackingApiConfig.CLOUD_BASE_URL + "index.html";
    public static String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/cloud_cheanbao";
    public static int isNewVersionLogin = 0;
    public static String sessionId;
    public static String loginToken;
    public static int cloudVehID;
    public static String cloudCph;
    public static String cloudCarType;
    public static long LOGIN_SYSTEM_TIME;
}
