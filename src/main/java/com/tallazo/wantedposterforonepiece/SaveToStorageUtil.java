/*
 * Both overloads end in the named one. It builds WantedPoster/NAME.jpg under the shared Pictures
 * folder, creates the folder when it is missing, and streams the bitmap through JPEG compression
 * at quality 95. Failure is reported as an empty string, not as an exception.
 */
package com.tallazo.wantedposterforonepiece;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a poster as a JPEG to the app's folder in the public pictures folder.
 */
public class SaveToStorageUtil {

    static final String FOLDER = "WantedPoster";
    static final String DEFAULT_NAME = "poster_";

    /** Saves under the default name, made unique by the time; returns the path or "" on failure. */
    public static String save(Bitmap bitmap, Context context) {
        return save(bitmap, DEFAULT_NAME + System.currentTimeMillis(), context);
    }

    /** Saves as NAME.jpg; returns the file's absolute path, or "" when it could not be written. */
    public static String save(Bitmap bitmap, String name, Context context) {
        // This is the shared Pictures folder of external storage, so writing there needs the
        // storage permission.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), FOLDER);
        File file = new File(folder, name + ".jpg");
        // The result of mkdirs is not checked. A folder that cannot be made shows up as a
        // FileNotFoundException from the stream below, which is caught as an IOException.
        folder.mkdirs();
        // try-with-resources closes the stream even when compress throws. An IOException on close
        // also reaches the catch, so "" is returned even though the path was about to be.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("SaveToStorageUtil", "Cannot write " + file, e);
            // Callers must test for the empty string, since null is never returned.
            return "";
        }
    }
}
