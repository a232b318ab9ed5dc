/*
 * handleResult takes a picker result, turns its uri into a path stored in imagePath, and then
 * calls onImagePicked, which gets no arguments and so reads imagePath itself. File uris give their
 * path directly. Content uris go through readContent, which tries the media store's path column
 * and otherwise copies the bytes into the cache folder. A failure shows an error toast and does
 * not call the callback.
 */
package com.norsato.android.dialog2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked image uri into a readable file path and reports the pick. */
public class ImagePicker {
    public String imagePath;
    private final Activity activity;
    private ImagePickerCallback callback;

    public interface ImagePickerCallback {
        void onImagePicked();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        // A result without data, such as a cancelled pick, returns here with no toast and leaves
        // imagePath as it was.
        if (uri == null) return;
        imagePath = "file".equals(uri.getScheme()) ? uri.getPath() : readContent(uri);
        if (imagePath == null) {
            Toast.makeText(activity, activity.getString(R.string.bp_save_image_lib_loading_error_message), Toast.LENGTH_LONG).show();
        } else if (callback != null) {
            callback.onImagePicked();
        }
    }

    /** The media store's file path when it is readable, else a copy of the content in the cache. */
    private String readContent(Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column < 0 ? null : cursor.getString(column);
                // The stored path is used only when this process can read it; otherwise the copy
                // below runs.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException e) {
            // no path column to read: fall back to the copy
        } finally {
            if (cursor != null) cursor.close();
        }
        // The time in the name makes each pick a new cache file instead of overwriting an earlier
        // one.
        File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; if openInputStream returns null, in.read
            // throws, and the RuntimeException branch turns that into null.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
