/*
 * Lists the images whose MediaStore path contains the app's directory name, newest modification
 * first, in a two-column grid with a banner ad. onCreateView binds the views and builds the grid
 * and the ad. Each onResume queries MediaStore again, groups the rows into per-bucket albums,
 * rebuilds the adapter from the first album and restores the earlier scroll position. Item
 * callbacks open a fullscreen viewer on the same list, confirm and remove an entry, or share the
 * file. Back presses close the fullscreen viewer first and otherwise tell the listener.
 */
package com.norsato.android.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.adapter.CollectionAdapter;
import com.norsato.android.dialog.FragmentUtils;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.fragment.FullscreenPhotoFragment;
import com.norsato.android.keys.ApiKeys;
import com.norsato.android.widget.GridSpacingDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images saved by the app in a grid.
 */
public class CollectionFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.gallery_header_back_button) View buttonHeaderBack;
    @BindView(R.id.rcv_collection) RecyclerView mRcvList;

    /**
     * Rebuilt on every onResume, so item positions refer to the latest query result.
     */
    CollectionAdapter adapter;
    private AlertDialog deleteDialog;
    /**
     * Shared by all delete requests; each onDeleteClick replaces its positive button before
     * creating a dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * After loadAlbums this holds one album per bucket, in order of first appearance, followed by
     * one summary album whose items describe those buckets.
     */
    List<Album> albums;
    Activity activity;
    /**
     * Layout state taken in onResume and applied by RestoreScrollTask after the new adapter is
     * set.
     */
    Parcelable savedListState;

    View.OnClickListener backClickListener = new BackClickListener();

    /**
     * May stay null; back handling then does nothing beyond consuming the event.
     */
    Listener listener;
    private GridLayoutManager layoutManager;

    //Ads
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collection_image, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The cancel button only dismisses; the positive button is set per item in onDeleteClick.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.bp_collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.bp_collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing except dismiss dialog;
            }
        });

        buttonHeaderBack.setOnClickListener(backClickListener);

        int columns = 2;
        layoutManager = new GridLayoutManager(getActivity(), columns);
        mRcvList.addItemDecoration(new GridSpacingDecoration(columns, dpToPx(10), true));
        mRcvList.setItemAnimator(new DefaultItemAnimator());
        mRcvList.setLayoutManager(layoutManager);

        initAdMob(root);

        return root;
    }

    /**
     * Creates a smart banner with a key from ApiKeys, puts it in the layout's ad container and
     * starts loading; onPause, onResume and onDestroyView then drive its lifecycle.
     */
    private void initAdMob(View root) {
        adView = new AdView(getActivity());
        adView.setAdUnitId(ApiKeys.getFallbackKey4(getActivity()));
        adView.setAdSize(AdSize.SMART_BANNER);
        FrameLayout adContainer = (FrameLayout) root.findViewById(R.id.adv_collection_fragment);

        adContainer.addView(adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * Always returns true, so callers treat the back press as consumed even when no listener is
     * set.
     */
    boolean handleBackPressed() {
        FullscreenPhotoFragment fullscreenFrag = FragmentUtils.findFullscreenFragment(getActivity());
        if (fullscreenFrag != null && fullscreenFrag.isVisible()) {
            fullscreenFrag.closeFragment();
        } else if (listener != null) {
            listener.onClosed();
        }
        return true;
    }

    /**
     * Captures the grid's layout state before the adapter is replaced, so the position can be
     * restored afterwards; it is reapplied only when the first visible position was above 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                savedListState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
                //no-op
            }
        }

        // loadAlbums must run first, because updateAdapter reads albums.get(0).
        loadAlbums();
        updateAdapter();

        if (albums != null && scrollPosition > 0) {
            if (mRcvList != null) {
                // Posted so the restore runs after this call returns and the new adapter has been
                // set.
                mRcvList.post(new RestoreScrollTask());
            }
        }

        adapter.notifyDataSetChanged();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Destroys the banner before the views go; unbind then clears the bound fields, which must not
     * be used afterwards.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Shows the first album's items, which belong to the bucket holding the most recently modified
     * image; with no matching images the first album is the empty summary album, giving an empty
     * grid.
     */
    private void updateAdapter() {
        if (albums.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryImage>());
        } else {
            adapter = new CollectionAdapter(getActivity(), albums.get(0).items);
        }
        adapter.setListener(new ItemListener());
        mRcvList.setAdapter(adapter);
    }

    /**
     * Groups the query rows by BUCKET_ID into Album objects. Example: rows (bucket A, id 5), (B,
     * 7), (A, 3) give A with ids [5, 3] and cover 5, and B with [7] and cover 7; a summary album
     * with entries (A, 2 images, cover 5) and (B, 1, cover 7) is appended, then each bucket album
     * gets its per-image items. Always returns true.
     */
    private boolean loadAlbums() {

        albums = new ArrayList<>();
        final List<Integer> bucketIds = new ArrayList<>();

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA
        };
        final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

        final String where = MediaStore.Images.Media.DATA+" like ? ";
        // The % on both sides lets LIKE match the directory name anywhere in the stored file path.
        final String wherePathValue = "%" + getString(R.string.directory) + "%";
        // Only images stored under the app's own directory
        Cursor imageCursor = activity.getContentResolver().query(images, columns, where, new String[] {wherePathValue}, orderBy);

        if (imageCursor != null && imageCursor.moveToFirst()) {
            final int bucketNameColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int bucketColumn       = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            final int idColumn           = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int orientationColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            final int pathColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);

            do {
                Album album = new Album();
                album.bucketId = imageCursor.getInt(bucketColumn);

                // bucketIds and albums grow together, so a bucket's index in bucketIds is its
                // album's index.
                if (bucketIds.contains(album.bucketId)) {
                    album = albums.get(bucketIds.indexOf(album.bucketId));
                    album.imageIds.add(imageCursor.getLong(idColumn));
                } else {
                    String bucket = imageCursor.getString(bucketNameColumn);
                    bucketIds.add(album.bucketId);
                    album.name = bucket;
                    album.coverId = imageCursor.getLong(idColumn);
                    album.imageIds.add(album.coverId);
                    albums.add(album);
                }

                // Orientation and path are added for every row, keeping them index-aligned with
                // imageIds for buildItems.
                album.orientations.add(imageCursor.getInt(orientationColumn));
                album.paths.add(imageCursor.getString(pathColumn));

            } while (imageCursor.moveToNext());

            List<GalleryImage> albumImages = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                // Every album holds at least one orientation here, since each was created from a
                // row.
                albumImages.add(new GalleryImage(activity, albums.get(i).name, albums.get(i).imageIds.size(), true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            // The summary album goes last, so indexes 0 to size-2 remain the bucket albums.
            albums.add(new Album());
            albums.get(albums.size() - 1).items = albumImages;

            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = buildItems(i);
            }
        } else {

            // With no rows albums is empty, so this adds only an empty summary album and builds no
            // items.
            List<GalleryImage> albumImages = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                albumImages.add(new GalleryImage(activity, albums.get(i).name, albums.get(i).imageIds.size(), true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            albums.add(new Album());
            albums.get(albums.size() - 1).items = albumImages;

            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = buildItems(i);
            }
        }
        if (imageCursor != null) {
            imageCursor.close();
        }

        return true;
    }

    /**
     * Passes the first album's list, the one the adapter was built from, so the clicked position
     * indexes it directly.
     */
    private void openFullscreen(int position) {
        FragmentUtils.showFullscreenFragment(getActivity(), R.id.fml_collection_fullscreen, (ArrayList<GalleryImage>) albums.get(0).items, position);
    }

    /**
     * Example: 10dp at a density of 2.0 gives 20px, and at 1.5 gives 15px, rounded to the nearest
     * pixel.
     */
    private int dpToPx(int dp) {
        DisplayMetrics r = getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r));
        return px;
    }

    /**
     * Builds one unnamed, uncounted item per image from the album's index-aligned ids,
     * orientations and paths.
     */
    private List<GalleryImage> buildItems(final int albumIndex) {
        List<GalleryImage> items = new ArrayList<>();
        final Album album = albums.get(albumIndex);
        final List<Long> ids = album.imageIds;
        final List<Integer> orientations = album.orientations;
        final List<String> paths = album.paths;

        for (int i = 0; i < ids.size(); i++) {
            items.add(new GalleryImage(activity, "", 0, false, ids.get(i), orientations.get(i), paths.get(i)));
        }

        return items;
    }

    /**
     * Removes the MediaStore row whose DATA equals the file's canonical path, using the absolute
     * path when resolving fails; if no row was deleted and the absolute path differs, for example
     * through a symlink, it retries with the absolute path.
     */
    private void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});

        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
    }

    public interface Listener {
        void onClosed();
    }

    /**
     * Reapplies the saved layout state; does nothing if none was captured.
     */
    class RestoreScrollTask implements Runnable {
        @Override
        public void run() {
            if (savedListState != null) {
                layoutManager.onRestoreInstanceState(savedListState);
            }
        }
    }

    /**
     * Receives the grid's item events; positions are indexes into the first album's list.
     */
    class ItemListener implements CollectionAdapter.OnCollectionItemListener {
        @Override
        public void onThumbnailClick(View v, int position) {
            CollectionFragment.this.openFullscreen(position);
        }

        @Override
        public void onDeleteClick(View v, final int position, final String path) {
            dialogBuilder.setPositiveButton(R.string.bp_collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final File imageFile = new File(path);

                    // If the file no longer exists, neither the MediaStore nor the grid is
                    // changed.
                    if (imageFile.exists()) {
                        deleteFileFromMediaStore(getActivity().getContentResolver(), imageFile);
                        adapter.removeItem(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            deleteDialog = dialogBuilder.create();
            deleteDialog.show();
        }

        @Override
        public void onShareClick(View v, int position, String imagePath) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");

                // A null path sends nothing; any exception while building or starting the intent,
                // such as no app accepting it, shows the no-share toast.
                if (imagePath != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getFileUri(getActivity(), new File(imagePath), false));
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes the header back button through the same handling as a system back press.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_header_back_button) {
                handleBackPressed();
            }
        }
    }

}
