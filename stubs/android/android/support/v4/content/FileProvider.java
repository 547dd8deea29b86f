// Stand-in for FileProvider of the Android support library, which no registry reached here serves:
// only getUriForFile, the content URI of the file's path under the authority.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
