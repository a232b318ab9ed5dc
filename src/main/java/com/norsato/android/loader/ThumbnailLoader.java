/*
 * Uses the cancel-on-reuse pattern for recycled views: the view shows a ThumbnailDrawable linked
 * to its current task, and through that link needsLoading and onPostExecute find which task owns
 * the view. Both links are weak, so neither a dropped view nor a finished task is kept alive by
 * the other.
 */
package com.norsato.android.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.norsato.android.dialog2.ImageLoader;
import com.norsato.android.gallery.GalleryImage;

import java.lang.ref.WeakReference;

/**
 * Loads a gallery image into an ImageView in the background: the file itself fitted to the size
 * when fullImage, else the media store thumbnail. The view holds a ThumbnailDrawable meanwhile.
 */
public class ThumbnailLoader extends AsyncTask<Long, Void, Bitmap> {
    private final WeakReference<ImageView> imageRef;
    private final GalleryImage image;
    private final boolean fullImage;
    private final int size;
    /**
     * Set only when the background work starts and -1 until then; volatile because needsLoading
     * reads it on the main thread.
     */
    private volatile long id = -1;

    public ThumbnailLoader(Context context, ImageView imageView, GalleryImage image, boolean fullImage, int size) {
        this.imageRef = new WeakReference<>(imageView);
        this.image = image;
        this.fullImage = fullImage;
        this.size = size;
    }

    /** False when the view is already loading this id; otherwise cancels the view's old task. */
    public static boolean needsLoading(long id, ImageView imageView) {
        ThumbnailLoader task = getTask(imageView);
        if (task == null) return true;
        // The same id is already loading, so no duplicate task is started.
        if (task.id == id) return false;
        task.cancel(true);
        return true;
    }

    private static ThumbnailLoader getTask(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        // Any other drawable, or a task that has been collected, means no task owns the view.
        return drawable instanceof ThumbnailDrawable ? ((ThumbnailDrawable) drawable).taskRef.get() : null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        id = params[0];
        // params[0] is the id the view is being filled for; a full load decodes the file at size
        // and then turns it upright, while getThumbnail does its own rotation.
        return fullImage ? image.rotate(ImageLoader.decodeBitmap(image.getPath(), size)) : image.getThumbnail();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageRef.get();
        // Only the task still linked from the view may set it: a recycled view now showing another
        // item, or a collected view, makes getTask differ from this.
        if (!isCancelled() && bitmap != null && getTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The placeholder shown while its task loads; the view finds its task through it. */
    public static class ThumbnailDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoader> taskRef;

        public ThumbnailDrawable(Resources res, Bitmap bitmap, ThumbnailLoader task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }
    }
}
