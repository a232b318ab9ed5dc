/*
 * Describes a gallery cell that can be parcelled between components and can produce an upright
 * preview bitmap. The shorter constructors pass on to the seven-argument one, which keeps only the
 * application context; the EXIF constructor turns the tag into degrees first. getThumbnail fetches
 * the media store mini thumbnail by id and passes it through rotate, which ThumbnailLoader also
 * applies to full decodes. Parcelling carries every field except the context, so a copy read back
 * from a Parcel returns null from getThumbnail.
 */
package com.norsato.android.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One gallery cell: an album (folder name, image count, cover id) or a single image (media store
 * id and/or file path). The orientation is in degrees.
 */
public class GalleryImage implements Parcelable {
    private Context context;
    private String folderName;
    public int imageCount;
    public int selectedCount;
    private long id;
    private int orientation;
    private String path;

    /** A single image file; the orientation is its EXIF orientation tag. */
    public GalleryImage(Context context, int exifOrientation, String path) {
        // A file needs only its path and orientation, so the folder name is empty and the count
        // and id are 0.
        this(context, "", 0, false, 0, degrees(exifOrientation), path);
    }

    public GalleryImage(Context context, String folderName, int imageCount, boolean album, long id, int orientation) {
        this(context, folderName, imageCount, album, id, orientation, null);
    }

    public GalleryImage(Context context, String folderName, int imageCount, boolean album, long id, int orientation, String path) {
        // Only the application context is kept, so this object never holds on to an activity; null
        // stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.folderName = folderName;
        this.imageCount = imageCount;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    /**
     * Turns an EXIF tag into degrees, e.g. ORIENTATION_ROTATE_90 gives 90; flips, transposes and
     * unknown tags give 0, so such images are left as they are.
     */
    private static int degrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }

    /** The media store's mini thumbnail of this image (an album's cover), turned upright. */
    public Bitmap getThumbnail() {
        if (context == null) return null;
        return rotate(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null));
    }

    /** Turns a bitmap of this image upright; the source is recycled when a new one is made. */
    public Bitmap rotate(Bitmap bitmap) {
        // Null passes through, and orientation 0 returns the very same object, so callers can't
        // assume they get a new bitmap.
        if (bitmap == null || orientation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, and recycling it then would destroy the
        // result; after a new bitmap, the caller's reference to the source must not be drawn
        // again.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * Reads in exactly writeToParcel's order; the context stays null here.
     */
    protected GalleryImage(Parcel in) {
        folderName = in.readString();
        imageCount = in.readInt();
        selectedCount = in.readInt();
        id = in.readLong();
        orientation = in.readInt();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeInt(imageCount);
        dest.writeInt(selectedCount);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field, which Android looks up by name when it rebuilds
     * objects.
     */
    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
