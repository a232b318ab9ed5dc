/*
 * Shared setup for the Robolectric tests. prepare is meant to run before each test: it makes
 * AsyncTasks run inline, clears the FileProvider cache and grants permissions. registerMediaStore,
 * writePhoto and assertRedThenBlue let a test put a known photo on storage and check that it
 * arrives intact. writePhoto draws a two-color image whose halves survive JPEG compression and
 * scaling, and those halves are what assertRedThenBlue samples.
 */
package com.norsato.android;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the host gives every test: the user's grants, Android's media store, and photos on storage. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Grants storage and camera, as a user who tapped Allow would. */
    public static Application grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** Runs AsyncTasks in place, forgets the FileProvider roots and grants the permissions. */
    public static Application prepare() {
        // With AsyncTasks run inline on the calling thread, background work an activity starts is
        // done by the time the call returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        forgetFileProviderRoots();
        return grantPermissions();
    }

    /** FileProvider keeps the storage root of the first test; each test has its own external storage. */
    public static void forgetFileProviderRoots() {
        // Reads the private static cache by name and clears it, so the next FileProvider lookup
        // builds its roots against this test's storage directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photo of writePhoto: left half red, right half blue. */
    public static void assertRedThenBlue(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples at a quarter and three quarters of the width on the middle row, away from the
        // seam where JPEG blocks mix the two colors.
        int left = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        int right = bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() / 2);
        // The loose bounds allow for JPEG and scaling error.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    /** Registers the media store stand-in under the authority Android serves it from. */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes a JPEG photo of the given size, left half red and right half blue, to external storage. */
    public static File writePhoto(String relativePath, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap, then the clip limits the red fill to the left half; for
        // width 200 that is columns 0 to 99.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
