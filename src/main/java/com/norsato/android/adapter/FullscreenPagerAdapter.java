/*
 * Pages through GalleryImage entries full screen, one inflated page per item, each filled by a
 * ThumbnailLoader task. Pages are created on demand in instantiateItem and removed in destroyItem,
 * and the page's root view itself is the key object the pager compares in isViewFromObject. The
 * placeholder bitmap and target size are computed once in the constructor and reused for every
 * page.
 */
package com.norsato.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.gallery.GalleryImage;
import com.norsato.android.loader.ThumbnailLoader;
import com.norsato.android.dialog.ImageUtils;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<GalleryImage> items;
    private int thumbnailSize;
    private Bitmap emptyBitmap;

    public FullscreenPagerAdapter(Context context, ArrayList<GalleryImage> items) {
        this.context = context ;
        this.items = items ;
        emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbnailSize = ImageUtils.getMaxImageSize(this.context, 1, 1500.0F);
    }


    private void loadThumbnail(long id, ImageView imageView, GalleryImage image) {
        if (ThumbnailLoader.needsLoading(id, imageView)) {
            // Passes true where CollectionAdapter passes false for the same loader parameter.
            ThumbnailLoader task = new ThumbnailLoader(context, imageView, image, true, thumbnailSize);
            imageView.setImageDrawable(new ThumbnailLoader.ThumbnailDrawable(context.getResources(), this.emptyBitmap, task));
            task.execute(id);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.item_fullscreen, container, false);
        // A position at or past the list size yields an inflated page that is returned but never
        // added to the container.
        if (position < this.items.size()){
            final GalleryImage item = items.get(position) ;
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imv_fullscreen_content);
          loadThumbnail(position, imageView, item);

            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_fullscreen to be a RelativeLayout, else this throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
