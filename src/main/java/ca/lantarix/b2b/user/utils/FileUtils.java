package ca.lantarix.b2b.user.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Various functions and constants used for file manipulation.
 */
public final class FileUtils {
    private static final char SEPARATOR_CHAR = File.separatorChar;

    static {
        isWindowsSeparator();
    }

    /**
     * Returns a temporary file for an image. The file will be named after the current time.
     *
     * @return A new temporary file for a photo.
     */
    @SuppressLint("MissingPermission")
    public static File createTempImageFile() throws IOException {
        // The millisecond count is at least 13 digits, well above the three-character minimum
        // createTempFile needs. createTempFile adds its own unique part, so two calls in the same
        // millisecond do not collide.
        long l = System.currentTimeMillis();
        return File.createTempFile(String.valueOf(l), ".jpg");
    }

    /**
     * Null counts as missing.
     */
    public static boolean isMissing(File file) {
        return file == null || !file.exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /**
     * Resolve a file to Uri. Up to API 19 this is a file Uri, otherwise it comes from the file
     * provider with the authority {@code <package name>.provider}
     *
     * @param file File to get its URI
     * @return Uri for the provided file
     */
    public static Uri getUriForFile(Context context, File file) {
        // The FileProvider branch throws IllegalArgumentException if the file is outside the paths
        // configured for this authority.
        if (Build.VERSION.SDK_INT <= 19)
            return Uri.fromFile(file);
        else
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }


    // is windows separator
    private static boolean isWindowsSeparator() {
        return SEPARATOR_CHAR == '\\';
    }

}
