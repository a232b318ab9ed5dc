package com.norsato.android.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.task.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Grid adapter for albums. A cell with a folder name shows the name and image count; a cell
 * without one hides that text and shows only the selected count, when above zero. Thumbnails load
 * through ThumbnailTask.
 */
public class AlbumAdapter extends BaseAdapter {

    List<GalleryImage> albums;
    LayoutInflater inflater;
    GridView gridView;
    Bitmap placeholder;
    String countFormat = null;
    Context context;

    public AlbumAdapter(Context context, List<GalleryImage> albums, GridView gridView) {
        this.albums = albums;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;

        // Decoded once and shared as the placeholder of every AsyncDrawable this adapter creates.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        this.countFormat = context.getString(R.string.bp_gallery_photos);
    }

    /**
     * @param imageView - Объект нашего ImageView
     * @return Если вернет true, значит во фоновом потоке можно начать загрузку изображения
     * для нашего AsyncTask. Если вернет false - то прервать загрузку, так как загрузка этого
     * изображения уже идет.
     */
    public static boolean canStartLoad(long data, ImageView imageView) {
        // Returns false only when the view's current task already carries the same nonzero id.
        // albumId stays 0 until loadInBackground runs, so a task that has not started yet never
        // matches and is cancelled and replaced.
        ThumbnailTask thumbnailTask = getLoaderTask(imageView);
        if (thumbnailTask == null) {
            return true;
        }
        final long bitmapData = thumbnailTask.albumId;
        if (bitmapData != 0 && bitmapData == data) {
            return false;
        } else {
            // The view now wants another id, so its old task is cancelled; onLoaded also drops the
            // result of any cancelled task.
            thumbnailTask.cancel(true);
        }
        return true;
    }

    /**
     * @param imageView - Объект нашего ImageView
     * @return Возвращаем объект ThumbnailTask, если до этого он был назначен нашему AsyncDrawable
     */
    private static ThumbnailTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // After onLoaded calls setImageBitmap the drawable is no longer an AsyncDrawable, so a
            // finished view reports no task and the next call starts a new load.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Начало загрузки превью: ставим заглушку и запускаем загрузку в фоновом потоке
     */
    public void loadThumbnail(long id, ImageView imageView, GalleryImage albumItem) {
        if (canStartLoad(id, imageView)) {
            //создали задачу, чтобы потом оба этих объекта отдать в конструктор класса AsyncDrawable
            ThumbnailTask task = new ThumbnailTask(imageView, albumItem);
            Resources res = context.getResources();
            // The drawable must hold the task before execute, because canStartLoad and onLoaded
            // find the task only through the view's drawable.
            AsyncDrawable asyncDrawable = new AsyncDrawable(res, placeholder, task);
            //назначаем изображение-заглушку
            imageView.setImageDrawable(asyncDrawable);
            //запускаем загрузку в фоновом потоке
            task.execute(id);
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.pathLabel = (TextView) view.findViewById(R.id.textView_path);
            holder.countLabel = (TextView) view.findViewById(R.id.textViewCount);
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageView);
            holder.textContainer = view.findViewById(R.id.grid_item_text_container);
            holder.selectedCount = (TextView) view.findViewById(R.id.textViewSelectedItemCount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String folder = albums.get(position).getFolderName();
        // Recycled views keep the previous cell's visibility, so each branch restores the state
        // the other one changes.
        if (folder == null || folder.length() == 0) {
            if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.textContainer.setVisibility(View.GONE);
            }
            if (albums.get(position).selectedCount > 0) {
                holder.selectedCount.setText("" + albums.get(position).selectedCount);
                // The badge is hidden with INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
                    holder.selectedCount.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                    holder.selectedCount.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (holder.textContainer.getVisibility() == View.GONE) {
                holder.textContainer.setVisibility(View.VISIBLE);
            }
            holder.pathLabel.setText(albums.get(position).getFolderName());
            if (countFormat == null)
                countFormat = "%d";
            // With a format of "%d", an imageCount of 12 shows "12".
            holder.countLabel.setText(String.format(countFormat, albums.get(position).imageCount));
            if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
            }
        }
         /*загружаем миниатюру с помощью вспомогательного метода,
         в котором реализуем загрузку в отдельном потоке*/
        loadThumbnail(position, holder.thumbnail, albums.get(position));

        return view;
    }

    static class ViewHolder {
        TextView pathLabel;
        TextView countLabel;
        ImageView thumbnail;
        View textContainer;
        TextView selectedCount;
    }

    /**
     * Наш класс AsyncDrawable будет содержать ссылку на нашу AsyncTask
     */
    static class AsyncDrawable extends BitmapDrawable {

        //ссылка на задачу
        private final WeakReference<ThumbnailTask> taskRef;

        /**
         * Конструктор класс
         *
         * @param res        - Ресурсы
         * @param bitmap     - Объект Bitmap нашей заглушки
         * @param bitmapTask - Объект нашей ThumbnailTask
         */
        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask bitmapTask) {
            super(res, bitmap);
            //мы сохранили ссылку в taskRef на выполнение конкретно этой задачи
            taskRef = new WeakReference<>(bitmapTask);
        }

        /**
         * May return null once the task has been collected, which canStartLoad treats as no task
         * at all.
         */
        public ThumbnailTask getTask() {
            //возвращаем ссылку на задачу
            return taskRef.get();
        }
    }

    class ThumbnailTask extends BackgroundTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageRef;
        /**
         * Zero until loadInBackground runs; canStartLoad never treats a zero id as a match.
         */
        private long albumId = 0;
        private GalleryImage albumItem;

        /**
         * Конструктор класса
         *
         * @param imageView - Объект нашего ImageView
         */
        public ThumbnailTask(ImageView imageView, GalleryImage albumItem) {
            /*
             * WeakReference не мешает сборщику мусора удалить ImageView;
             * если его уже нет, то и устанавливать изображение некуда
             * */
            imageRef = new WeakReference<ImageView>(imageView);
            this.albumItem = albumItem;
        }

        @Override
        protected Bitmap loadInBackground(Long... params) {
            albumId = params[0];
            //загружаем превью альбома
            return albumItem.getThumbnail();
        }

        @Override
        protected void onLoaded(Bitmap bitmap) {
            // The bitmap is set only if the load was not cancelled, the view still exists and its
            // drawable still points to this task, so a reused cell never shows another album's
            // thumbnail.
            if (isCancelled()) {
                bitmap = null;
            }
            //Если загрузка не отменена и изображение получено
            if (imageRef != null && bitmap != null && !bitmap.isRecycled()) {
                //получим ссылку на объект ImageView
                final ImageView imageView = imageRef.get();
                //возьмем его задачу
                final ThumbnailTask bitmapWorkerTask = getLoaderTask(imageView);
                //сравним с тем, с которым мы начинали, для полной уверенности
                if (this == bitmapWorkerTask) {
                    //только здесь устанавливаем ему окончательное изображение
                    if (imageView != null)
                        imageView.setImageBitmap(bitmap);
                }
            }
        }

    }
}
