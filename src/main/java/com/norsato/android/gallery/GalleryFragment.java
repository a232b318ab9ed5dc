/*
 * Loads every media store image into one Album per bucket plus a trailing summary album, and shows
 * in a grid either the summary (mode -1) or one bucket. Tapping an album cell opens that bucket,
 * and tapping a photo appends it to selected and to the footer as a thumbnail. updateCounts keeps
 * each cell's chosen count and the footer total in step. Next gathers the chosen paths and, behind
 * the interstitial gate, opens ArtActivity with them, the shape flags and a size limit. albums and
 * selected live on the fragment, so they survive the view being rebuilt.
 */
package com.norsato.android.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.collage.ArtActivity;
import com.norsato.android.dialog.ImageUtils;
import com.norsato.android.dialog2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's albums; an open album's photos are tapped into the footer, and next opens the
 * collage editor with them.
 */
public class GalleryFragment extends Fragment {

    /** The album list; any other mode is the index of the open album. */
    public static final int DEFAULT_MODE = -1;
    /**
     * addImage refuses a tenth photo with a toast.
     */
    static final int MAX_PHOTOS = 9;

    @BindView(R.id.button_footer_count) Button buttonFooterCounter;
    @BindView(R.id.gallery_header_back_button) View buttonHeaderBack;
    @BindView(R.id.gallery_delete_all) TextView deleteAllTv;
    @BindView(R.id.selected_image_linear) LinearLayout footer;
    @BindView(R.id.textView_header) TextView headerText;
    @BindView(R.id.gallery_max) TextView maxTv;
    @BindView(R.id.gallery_next) ImageButton nextButton;
    @BindView(R.id.gallery_remove_all) TextView removeAllTv;

    private Unbinder unbinder;
    GridView gridView;
    AlbumAdapter adapter;
    /**
     * Kept between showings of this gallery unless disableCache: one Album per bucket, newest
     * image first, and a last album whose items are the albums' cells.
     */
    List<Album> albums;
    /** The chosen photos in order; one photo may be chosen more than once. */
    List<GalleryImage> selected = new ArrayList<>();
    /**
     * An index into albums; showMode resets it to DEFAULT_MODE when it no longer names a bucket.
     */
    int mode = DEFAULT_MODE;
    boolean fromShapesScreen;
    boolean disableCache;
    boolean forShapeListing;
    InterstitialAd interstitialAd;

    public GalleryFragment() {
    }

    /** The editor then draws the cells in a shape. */
    public void setFromShapesScreen(boolean fromShapesScreen) {
        this.fromShapesScreen = fromShapesScreen;
    }

    public void setDisableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    /** The editor's layout list then offers each layout in each shape. */
    public void setForShapeListing(boolean forShapeListing) {
        this.forShapeListing = forShapeListing;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // With no view the new mode is only stored, and onCreateView draws it.
        if (gridView != null) {
            showMode();
        }
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this, root);
        gridView = (GridView) root.findViewById(R.id.gallery_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The summary's cells are in the same order as the buckets, so a position tapped
                // in the album list is that bucket's index.
                if (mode == DEFAULT_MODE) {
                    setMode(position);
                } else {
                    addImage(albums.get(mode).items.get(position));
                }
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == buttonHeaderBack) {
                    onBackPressed();
                } else if (v == nextButton) {
                    openEditor();
                } else {
                    // Both removeAllTv and deleteAllTv end here and clear the selection.
                    removeAll();
                }
            }
        };
        buttonHeaderBack.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        removeAllTv.setOnClickListener(clickListener);
        deleteAllTv.setOnClickListener(clickListener);
        maxTv.setText(getString(R.string.gallery_max, MAX_PHOTOS));
        // When this fragment's view is built again, the earlier albums are reused unless
        // disableCache is set, so photos added in the meantime are not listed.
        if (disableCache || albums == null) {
            albums = loadAlbums();
        }
        showMode();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null so setMode does not redraw into a destroyed view.
        gridView = null;
        unbinder.unbind();
    }

    /** Back leaves an open album for the album list, and the album list for the home screen. */
    public boolean onBackPressed() {
        if (mode != DEFAULT_MODE) {
            setMode(DEFAULT_MODE);
        } else {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // Always reports the back press as handled.
        return true;
    }

    /** Queries every image, newest first, values as parameters as CollectionFragment does. */
    List<Album> loadAlbums() {
        List<Album> list = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        final String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name on each row; bucketIds runs parallel to list, so
                // indexOf finds the bucket's album, with a linear search per row.
                int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                Album album;
                if (bucketIds.contains(bucketId)) {
                    album = list.get(bucketIds.indexOf(bucketId));
                } else {
                    album = new Album();
                    album.bucketId = bucketId;
                    album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // Rows arrive newest first, so the first row of a bucket becomes its cover.
                    album.coverId = id;
                    bucketIds.add(bucketId);
                    list.add(album);
                }
                album.orientations.add(orientation);
                album.items.add(new GalleryImage(getActivity(), "", 0, false, id, orientation,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
            }
            cursor.close();
        }
        Album summary = new Album();
        for (Album album : list) {
            // Each bucket has at least one row, so orientations.get(0) always exists; the cell
            // carries the bucket's name and image count.
            summary.items.add(new GalleryImage(getActivity(), album.name, album.items.size(), true, album.coverId, album.orientations.get(0)));
        }
        // Appended last, so its index is always albums.size() - 1; with no images it is the only
        // entry and has no cells.
        list.add(summary);
        return list;
    }

    void showMode() {
        // Also catches a bucket index that a reload made too large: with three buckets the size is
        // 4, so modes 3 and up fall back to the album list.
        if (mode >= albums.size() - 1) {
            mode = DEFAULT_MODE;
        }
        Album shown = albums.get(mode == DEFAULT_MODE ? albums.size() - 1 : mode);
        headerText.setText(mode == DEFAULT_MODE ? getString(R.string.gallery_albums) : shown.name);
        // A new adapter is made on each switch, so the grid shows only the chosen album's items.
        adapter = new AlbumAdapter(getActivity(), shown.items, gridView);
        gridView.setAdapter(adapter);
        updateCounts();
    }

    /** Each photo of the open album shows how often it is chosen; the footer button shows the total. */
    void updateCounts() {
        if (mode != DEFAULT_MODE) {
            for (GalleryImage image : albums.get(mode).items) {
                image.selectedCount = 0;
                for (GalleryImage chosen : selected) {
                    // Matches by path, so a photo chosen three times shows 3 on its cell.
                    if (chosen.getPath().equals(image.getPath())) {
                        image.selectedCount++;
                    }
                }
            }
        }
        buttonFooterCounter.setText(String.valueOf(selected.size()));
        adapter.notifyDataSetChanged();
    }

    void addImage(GalleryImage image) {
        if (selected.size() >= MAX_PHOTOS) {
            Toast.makeText(getActivity(), getString(R.string.gallery_max_reached, MAX_PHOTOS), Toast.LENGTH_SHORT).show();
            return;
        }
        selected.add(image);
        ImageView thumbnail = new ImageView(getActivity());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Thumbnails are square, with the footer's layout height as their side.
        int size = footer.getLayoutParams().height;
        footer.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
        // selected.size() is already the new count here, 1 for the first photo.
        adapter.loadThumbnail(selected.size(), thumbnail, image);
        updateCounts();
    }

    void removeAll() {
        selected.clear();
        // The list and the footer views are cleared together so the footer keeps one thumbnail per
        // chosen photo.
        footer.removeAllViews();
        updateCounts();
    }

    void openEditor() {
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.gallery_choose_photos), Toast.LENGTH_SHORT).show();
            return;
        }
        // The paths go into a final array that the gate action can capture.
        final String[] paths = new String[selected.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = selected.get(i).getPath();
        }
        ImageLoader.runAfterAd(new ImageLoader.GateAction() {
            @Override
            public void proceed() {
                Intent intent = new Intent(getActivity(), ArtActivity.class);
                intent.putExtra("photo_paths", paths);
                intent.putExtra("is_shape", fromShapesScreen);
                intent.putExtra("shape_listing", forShapeListing);
                // A grid of n photos has about sqrt(n) of them across.
                intent.putExtra("MAX_SIZE", ImageUtils.getMaxImageSize(getActivity(), (int) Math.ceil(Math.sqrt(paths.length)), 1500));
                startActivity(intent);
            }
        }, interstitialAd, getActivity(), "GalleryFragment_Next");
    }
}
