/*
 * Shows a list of GalleryImage entries as thumbnail rows with share and delete buttons, and
 * reports taps to an OnCollectionItemListener. Each bound row starts a ThumbnailLoader task after
 * showing a placeholder drawable built from a bitmap decoded once in the constructor. Click
 * handlers live in the holder but read the adapter's listener and items fields, so a listener set
 * later still reaches rows created earlier. The list is the caller's own object, held by
 * reference, so removeItem and outside changes act on the same data.
 */
package com.norsato.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsato.android.gallery.GalleryImage;
import com.norsato.android.loader.ThumbnailLoader;
import com.norsato.android.dialog.ImageUtils;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.MyViewHolder> {

    private List<GalleryImage> items;
    private Context context;
    private final Bitmap emptyBitmap;
    private int thumbnailSize;
    private OnCollectionItemListener listener ;

    public CollectionAdapter(Context context, List<GalleryImage> items) {
        this.items = items ;
        this.context = context ;
        // Decoded once and shared by every placeholder drawable this adapter creates.
        emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        thumbnailSize = ImageUtils.getMaxImageSize(context, 1, 1500.0F);
    }



    @Override
    public int getItemCount()
    {
        return items.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_collection_thumbnail)
        ImageView imvThumbnail ;

        @BindView(R.id.imb_collection_share)
        ImageButton imbShare ;

        @BindView(R.id.imb_collection_delete)
        ImageButton imbDelete ;

        public MyViewHolder (View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
            imvThumbnail.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // There is no bounds check on this path, so the listener must cope with
                   // RecyclerView.NO_POSITION (-1), which getAdapterPosition returns while the
                   // holder has no current position.
                   if (listener != null) {
                       listener.onThumbnailClick(view, getAdapterPosition());
                   }
               }
            });
            imbShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        int position = getAdapterPosition() ;
                        // Guards against -1 and a position past the list end before items.get;
                        // with three items, for example, position 3 skips the callback.
                        if (position >= 0 && position < items.size()){
                            GalleryImage image = items.get(position) ;
                            listener.onShareClick(view, getAdapterPosition(), image.getPath());
                        }
                    }
                }
            });
            imbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        int position = getAdapterPosition() ;
                        if (position >= 0 && position < items.size()){
                            GalleryImage image = items.get(position) ;
                            listener.onDeleteClick(view, getAdapterPosition(), image.getPath());
                        }
                    }
                }
            });
        }

    }

    /**
     * A load starts only when ThumbnailLoader.needsLoading reports it for this id and view;
     * otherwise the view keeps what it already shows. The placeholder drawable is set before
     * execute, so the view holds a ThumbnailDrawable tied to this task while it runs.
     */
    public void loadThumbnail(long id, ImageView imageView, GalleryImage image) {
        if (ThumbnailLoader.needsLoading(id, imageView)) {
            ThumbnailLoader task = new ThumbnailLoader(context, imageView, image, false, thumbnailSize);
            imageView.setImageDrawable(new ThumbnailLoader.ThumbnailDrawable(context.getResources(), emptyBitmap, task));
            task.execute(id);
        }
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The adapter position serves as the load id, so item 4 is loaded under id 4.
        loadThumbnail(position, holder.imvThumbnail, items.get(position));

    }

    public void setListener(OnCollectionItemListener listener){
        this.listener = listener ;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_adapter, parent, false) ;
        return new MyViewHolder(item);
    }

    /**
     * Only the shared list changes here; no notify call is made, so telling the RecyclerView about
     * the removal is left to the caller.
     */
    public void removeItem(int position){
        items.remove(position) ;
    }

    public interface OnCollectionItemListener{
        public void onThumbnailClick(View view, int position) ;
        public void onShareClick(View view, int position, String path) ;
        public void onDeleteClick(View view, int position, String path) ;
    }
}
