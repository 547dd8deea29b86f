// Stand-in for the support library's FileProvider (not served here): the content URI of a file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Raw file path; the support library maps configured roots and rejects other files.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
