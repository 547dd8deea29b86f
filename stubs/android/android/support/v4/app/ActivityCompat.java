// Stand-in for ActivityCompat of the Android support library, which no registry reached here serves:
// only the member that the app calls, handed on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
