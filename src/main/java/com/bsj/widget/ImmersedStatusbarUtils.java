/*
 * Makes the status bar translucent and pads the view's top by the system status bar height, so
 * content starts below the bar; the view's other paddings become 0.
 */
package com.bsj.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class ImmersedStatusbarUtils {
    public static void initAfterSetContentView(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        view.setPadding(0, activity.getResources().getDimensionPixelSize(id), 0, 0);
    }
}
