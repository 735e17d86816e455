/*
 * Resolves files in the app's external cache directory and turns file Uris into Uris that can be
 * shared with other apps. cacheFileUri chains cacheFile, Uri.fromFile and toContentUri. Both
 * cacheFile and toContentUri take their Context from CttCourierApp.getAppContext().
 */
package pt.ctt.d2.courier.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import pt.ctt.d2.courier.CttCourierApp;

public class FileUtils {

    public static Uri toContentUri(Uri uri) {
        // Below API 24 the file Uri is returned unchanged. From API 24 it goes through
        // FileProvider, whose authority here is the package name plus ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return uri;
        }
        Context context = CttCourierApp.getAppContext();
        File file = new File(uri.getPath());
        return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    file
                );
    }


    public static File cacheFile(String fileName) {
        Context context = CttCourierApp.getAppContext();
        String path = context.getExternalCacheDir().getAbsolutePath();
        File dir = new File(path);
        // Only the directory is created; the returned File itself may not exist yet.
        if (!dir.exists()) dir.mkdirs();
        return new File(path, fileName);
    }

    public static String cacheFilePath(String fileName) {
        return FileUtils.cacheFile(fileName).getAbsolutePath();
    }

    /** Returns a cache file url that can be shared with other apps */
    public static Uri cacheFileUri(String fileName) {
        Uri fileUri = Uri.fromFile(FileUtils.cacheFile(fileName));
        return FileUtils.toContentUri(fileUri);
    }
}
