/*
 * Drives filter previews and tilt-shift editing over one source bitmap. Taps, auto, reset and a
 * confirmed tilt all change currentFilter and call showPreview, which renders a fresh copy and
 * hands it to the bitmap listener. previousFilter keeps the settings from before the first
 * uncommitted tap, so applyFilter commits and cancelFilter restores them. The tilt panel is a
 * fragment added under the tag TILT; it receives a filtered sharp image plus its blur, and its
 * model is copied both ways, so a cancelled panel leaves the settings untouched.
 */
package com.norsato.android.squareartlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.adapter.MyRecyclerViewAdapter;
import com.norsato.android.lightfilter.LightFilter;
import com.norsato.android.lightfilter.LightFilterHelper;
import com.norsato.android.tilt.TiltFragment;
import com.norsato.android.tilt.TiltModel;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

import java.util.ArrayList;

/**
 * The bar below the photo: LightFilterHelper's filters, auto, reset and tilt-shift. Every change
 * renders currentFilter on the bitmap and hands the result to the FilterBitmapListener.
 */
public class EffectFilterFragment extends Fragment {

    public interface FilterBitmapListener {
        void onBitmapFiltered(Bitmap bitmap);
    }

    FilterSettings currentFilter = new FilterSettings();
    /** The settings before a tapped filter, kept until applyFilter or cancelFilter. */
    FilterSettings previousFilter;
    Bitmap bitmap;
    ArrayList<LightFilter> filters;
    MyRecyclerViewAdapter adapter;
    boolean transparencyEnabled;
    TiltFragment tiltFragment;
    FullEffectFragment.FilterSelectListener selectListener;
    FilterBitmapListener bitmapListener;
    FullEffectFragment.VisibilityListener visibilityListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filters load here, so showPreview does nothing before onCreate, even when a bitmap has
        // been set.
        filters = LightFilterHelper.loadFilters(getActivity());
        // A tilt panel restored after recreation was handed no bitmaps: it is closed.
        tiltFragment = (TiltFragment) getFragmentManager().findFragmentByTag("TILT");
        closeTilt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect_filter, container, false);
        // 0x80000000 is black at half alpha, so the photo shows through; otherwise the bar is an
        // opaque dark grey.
        view.setBackgroundColor(transparencyEnabled ? 0x80000000 : Color.rgb(33, 33, 33));
        int[] thumbnails = new int[filters.size()];
        for (int i = 0; i < thumbnails.length; i++) {
            // Each filter's thumbnail is the drawable named filter_ plus its resource name;
            // getIdentifier returns 0 when there is none.
            thumbnails[i] = getResources().getIdentifier("filter_" + filters.get(i).resName, "drawable", getActivity().getPackageName());
        }
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MyRecyclerViewAdapter(thumbnails, new MyRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectFilter(position);
            }
        }, android.R.color.transparent, R.color.lib_footer_button_color_pressed, thumbnails.length, false);
        adapter.setSelectionListener(new MyRecyclerViewAdapter.SelectionListener() {
            @Override
            public void onItemSelected(int pos) {
                // -1 means no filter is selected, so there is nothing to scroll to.
                if (pos >= 0) {
                    recyclerView.scrollToPosition(pos);
                }
            }
        });
        // Restores the highlight when the view is created again.
        adapter.setSelectedPosition(currentFilter.id);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setTransparencyEnabled(boolean enabled) {
        transparencyEnabled = enabled;
    }

    public void setFilterSelectListener(FullEffectFragment.FilterSelectListener listener) {
        selectListener = listener;
    }

    public void setBitmapListener(FilterBitmapListener listener) {
        bitmapListener = listener;
    }

    public void setVisibilityListener(FullEffectFragment.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public String getFilterName(int index) {
        return filters.get(index).name;
    }

    /** A new photo: the settings go back to none. */
    public void setBitmap(Bitmap aBitmap) {
        bitmap = aBitmap;
        // Fresh settings mean id -1, zero adjustments and a default tilt, and setSettings also
        // previews the new photo.
        setSettings(new FilterSettings());
    }

    /** A new photo under the same settings; the setSettings that follows shows it. */
    public void updateBitmap(Bitmap aBitmap) {
        bitmap = aBitmap;
    }

    public void setSettings(FilterSettings settings) {
        // Copied so that later edits never write into the caller's object; any pending preview is
        // forgotten.
        currentFilter = new FilterSettings(settings);
        previousFilter = null;
        if (adapter != null) {
            adapter.setSelectedPosition(currentFilter.id);
            adapter.notifyDataSetChanged();
        }
        showPreview();
    }

    void selectFilter(int position) {
        // Only the first tap saves: after tapping filters 2 and then 5, a cancel returns to the
        // settings from before filter 2.
        if (previousFilter == null) {
            previousFilter = new FilterSettings(currentFilter);
        }
        currentFilter.id = position;
        showPreview();
        if (selectListener != null) {
            selectListener.onFilterSelected(position);
        }
    }

    public void applyFilter() {
        // currentFilter stays as it is; only the restore point is dropped.
        previousFilter = null;
    }

    public void cancelFilter() {
        if (previousFilter != null) {
            // setSettings copies previousFilter and then clears it, so a second cancel does
            // nothing.
            setSettings(previousFilter);
        }
    }

    /** Closes the tilt-shift panel and forgets a preview that was neither applied nor cancelled. */
    public void finishEditing() {
        closeTilt();
        previousFilter = null;
    }

    /** True when Back closed the tilt-shift panel. */
    public boolean onBackPressed() {
        if (tiltFragment == null) {
            return false;
        }
        closeTilt();
        return true;
    }

    public void myClickHandler(int id) {
        if (id == R.id.button_auto_set_parameters) {
            autoSetParameters();
        } else if (id == R.id.button_filter_reset) {
            // Reset clears the adjustments but keeps the chosen filter and the tilt, and leaves
            // previousFilter alone.
            currentFilter.exposure = 0;
            currentFilter.contrast = 0;
            currentFilter.saturation = 0;
            currentFilter.warmth = 0;
            showPreview();
        } else if (id == R.id.button_tilt_shift) {
            openTilt();
        }
    }

    /** Levels the photo from its brightness: mean toward mid grey, spread toward a normal one. */
    void autoSetParameters() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0, squares = 0;
        for (int p : pixels) {
            // Rec. 601 luma of each pixel scaled to 0..1; alpha is ignored.
            double l = (0.299 * ((p >> 16) & 255) + 0.587 * ((p >> 8) & 255) + 0.114 * (p & 255)) / 255;
            sum += l;
            squares += l * l;
        }
        double mean = sum / pixels.length;
        // Standard deviation taken as the mean of squares minus the squared mean; max(0, …)
        // absorbs tiny negatives from rounding on flat images.
        double spread = Math.sqrt(Math.max(0, squares / pixels.length - mean * mean));
        // Stops that would bring the mean to 0.5, kept within ±1: a mean of 0.25 gives log2(2) = 1
        // and 0.8 gives about -0.68; the 0.05 floor keeps a black image from dividing by zero.
        currentFilter.exposure = (float) Math.max(-1, Math.min(1, Math.log(0.5 / Math.max(mean, 0.05)) / Math.log(2)));
        // Aims the spread at 0.25: 0.2 gives 0.25, 0.125 gives 1 and is clamped to 0.5, and 0.5
        // gives -0.5.
        currentFilter.contrast = (float) Math.max(-0.5, Math.min(0.5, 0.25 / Math.max(spread, 0.05) - 1));
        currentFilter.saturation = 0.2f;
        showPreview();
    }

    Bitmap render(boolean withTilt) {
        // Works on a mutable ARGB_8888 copy, so every render starts from the untouched source,
        // which is never passed to renderFilter.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (currentFilter.id >= 0) {
            LightFilterHelper.renderFilter(out, filters.get(currentFilter.id));
        }
        // A fresh LightFilter has identity curves and default values, so this second pass applies
        // only the four adjustments, after the chosen filter.
        LightFilter adjustments = new LightFilter();
        adjustments.exposure = currentFilter.exposure;
        adjustments.contrast = currentFilter.contrast;
        adjustments.saturation = currentFilter.saturation;
        adjustments.warmth = currentFilter.warmth;
        LightFilterHelper.renderFilter(out, adjustments);
        if (withTilt && currentFilter.tilt.mode != TiltModel.TiltMode.NONE) {
            // The blur comes from the already filtered image, so the sharp and blurred layers
            // match in colour.
            out = currentFilter.tilt.apply(out, blur(out));
        }
        return out;
    }

    void showPreview() {
        // Nothing is shown until the photo, the filters and the listener all exist.
        if (bitmap != null && filters != null && bitmapListener != null) {
            bitmapListener.onBitmapFiltered(render(true));
        }
    }

    Bitmap blur(Bitmap source) {
        BlurFactor options = new BlurFactor();
        options.width = source.getWidth();
        options.height = source.getHeight();
        // Blur radius fixed at 12, with the bitmap's full size.
        options.radius = 12;
        return Blur.of(getActivity(), source, options);
    }

    void openTilt() {
        // Stops on a missing photo, and never opens a second panel over the first.
        if (bitmap == null || tiltFragment != null) {
            return;
        }
        // The panel gets the picture without tilt so that it can apply its own.
        Bitmap sharp = render(false);
        tiltFragment = new TiltFragment();
        tiltFragment.setBitmaps(sharp, blur(sharp));
        // A copy, so edits in the panel reach currentFilter only through onConfirm.
        tiltFragment.setModel(new TiltModel(currentFilter.tilt));
        tiltFragment.setCallback(new TiltFragment.TiltCallback() {
            @Override
            public void onConfirm(TiltModel model) {
                currentFilter.tilt = new TiltModel(model);
                closeTilt();
                showPreview();
            }

            @Override
            public void onCancel() {
                closeTilt();
            }
        });
        getFragmentManager().beginTransaction().add(R.id.tilt_fragment_container, tiltFragment, "TILT").commit();
        if (visibilityListener != null) {
            // false while the panel covers the bar; closeTilt reports true again.
            visibilityListener.onVisibilityChanged(false);
        }
    }

    void closeTilt() {
        if (tiltFragment == null) {
            return;
        }
        getFragmentManager().beginTransaction().remove(tiltFragment).commit();
        // openTilt and onBackPressed test this null to know the panel is closed.
        tiltFragment = null;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
    }
}
