/*
 * Joins type and userId with an underscore: "3" and "u1" give "3_u1".
 */
package com.aldetia.personal.setting;

import android.content.Context;

public class CloudJpushUtil {
    public static String getNewAlias(Context context, String type, String userId) {
        return type + "_" + userId;
    }
}
