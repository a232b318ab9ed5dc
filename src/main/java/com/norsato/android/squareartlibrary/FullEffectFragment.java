/*
 * Shows an image with a child EffectFilterFragment beneath it and reports the outcome to the host
 * through FilterCallback. onCreateView binds the views and creates or reuses the child under the
 * tag "MY_FRAGMENT"; the host then passes the image with setEditedBitmap and must register a
 * callback with setCallback before apply or cancel is clicked. The host routes clicks to
 * myClickHandler, which either finishes the screen or forwards them to the child. The child
 * reports each filtered image through ApplyBitmapListener and header visibility through
 * HeaderVisibilityListener. inFilterMode decides whether the apply and cancel buttons act on one
 * filter or on the whole screen.
 */
package com.norsato.android.squareartlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.reflect.Field;

public class FullEffectFragment extends android.support.v4.app.Fragment {

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    @BindView(R.id.full_fragment_apply_filter_header)
    View header;
    @BindView(R.id.imageView1)
    ImageView imageView;
    @BindView(R.id.txt_fragment_effect_title)
    TextView mTxtTitle;

    /**
     * The source image; it can arrive before the view exists, so onActivityCreated shows it again.
     */
    Bitmap bitmap;
    FilterCallback callback;
    EffectFilterFragment filterFragment;
    Context context;
    Activity activity;

    /**
     * Set when a filter is picked and cleared when that filter is applied or cancelled.
     */
    private boolean inFilterMode;

    /**
     * Latest output of the child; while it is null, the apply button behaves like cancel.
     */
    Bitmap filteredBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
        unbinder = ButterKnife.bind(this, view);


        setupFilterFragment(false);


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the attached activity, so both fields point to
        // the same object.
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void setEditedBitmap(Bitmap aBitmap, FilterSettings aSettings) {

        this.bitmap = aBitmap;


        // imageView is null before onCreateView and after unbinding; onActivityCreated covers the
        // first case.
        if (imageView != null)
            imageView.setImageBitmap(aBitmap);

        if (filterFragment != null) {

            // When the incoming settings name the child's current filter, updateBitmap is used
            // instead of setBitmap.
            if (aSettings != null && filterFragment.currentFilter != null && aSettings.getFilterId() == filterFragment.currentFilter.id) {
                filterFragment.updateBitmap(bitmap);
            } else {
                filterFragment.setBitmap(bitmap);
            }

        }

        // Settings reach the child only after it has the new bitmap.
        if (filterFragment != null && aSettings != null) {

            filterFragment.setSettings(aSettings);

        }
    }

    public void setCallback(FilterCallback aCallback) {
        this.callback = aCallback;
    }

    public boolean handleBackPressed() {

        boolean handled = false;
        // Back is offered to the child only while it is visible, and the header is restored only
        // if the child used the press.
        if (filterFragment != null && filterFragment.isVisible()) {
            handled = filterFragment.onBackPressed();
        }
        if (handled) {
            this.header.setVisibility(View.VISIBLE);
        }

        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        // Views are bound in onCreateView, which runs before this, so imageView is set here;
        // bitmap may still be null.
        imageView.setImageBitmap(bitmap);
    }

    void setupFilterFragment(boolean aHasTransparency) {
        // Runs once per instance, so listeners are not registered again.
        if (filterFragment == null) {

            // Looks up by tag first so a child restored by the framework is reused rather than a
            // second one being added.
            filterFragment = (EffectFilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (filterFragment == null) {

                filterFragment = new EffectFilterFragment();
                filterFragment.setTransparencyEnabled(false);
                filterFragment.setArguments(getArguments());


                getChildFragmentManager().beginTransaction().add(R.id.fragment_container, filterFragment, "MY_FRAGMENT").commit();
            }
            // Runs for both new and found children; commit is asynchronous, so the transaction
            // runs later on the main thread.
            getChildFragmentManager().beginTransaction().show(filterFragment).commit();


            filterFragment.setFilterSelectListener(new FilterSelectListener() {
                @Override
                public void onFilterSelected(int position) {
                    inFilterMode = true;
                    mTxtTitle.setText(filterFragment.getFilterName(position));

                }
            });
            // Listeners are set each time the child is obtained, including a restored instance.
            filterFragment.setBitmapListener(new ApplyBitmapListener());
            filterFragment.setVisibilityListener(new HeaderVisibilityListener());
        }
    }

    public void myClickHandler(View aView) {
        if (aView.getId() == R.id.button_apply_filter) {
            FilterSettings settings;


            // Outside filter mode the apply button closes the screen: with no filtered image it
            // reports cancel, otherwise it reports the image and settings.
            if (!inFilterMode) {

                if (filteredBitmap == null) {
                    filterFragment.finishEditing();

                    this.callback.onCancel();
                } else {

                    // The settings are read from currentFilter before finishEditing is called.
                    settings = new FilterSettings(filterFragment.currentFilter);

                    filterFragment.finishEditing();

                    this.callback.onApply(filteredBitmap, settings);
                }


            } else {


                // In filter mode apply only commits the chosen filter in the child and restores
                // the title; the screen stays open.
                mTxtTitle.setText(getString(R.string.bp_fragment_effect_title));
                filterFragment.applyFilter();

                inFilterMode = false;
            }

        } else if (aView.getId() == R.id.button_lib_cancel) {

            // Cancel mirrors apply: outside filter mode it closes the screen, inside it drops only
            // the current filter.
            if (!inFilterMode) {

                filterFragment.finishEditing();

                this.callback.onCancel();

            } else {
                mTxtTitle.setText(getString(R.string.bp_fragment_effect_title));
                filterFragment.cancelFilter();

                inFilterMode = false;
            }


        } else {

            if (header == null) {
                // Fallback lookup for when the binding was cleared; getView must be non-null here.
                header = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }

            int vId = aView.getId();

            // These four controls bring the header back before the click is forwarded; any other
            // id is forwarded without touching it.
            if (vId == R.id.tilt_ok || vId == R.id.tilt_cancel) {
                header.setVisibility(View.VISIBLE);
            } else if (vId == R.id.button_auto_set_parameters || vId == R.id.button_filter_reset) {
                header.setVisibility(View.VISIBLE);
            }

            filterFragment.myClickHandler(vId);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, which is why setEditedBitmap checks imageView for null.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the fragment's internal field "mChildFragmentManager" after detaching
        try {
            // Clears the support library's private child manager field through reflection; if that
            // field is absent, detaching fails with a RuntimeException.
            Field childFragmentManager = android.support.v4.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The host receives exactly one of these calls when the screen is closed through the apply or
     * cancel button.
     */
    public interface FilterCallback {

        void onCancel();

        void onApply(Bitmap aBitmap, FilterSettings aSettings);
    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean visible);
    }

    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    /**
     * Every filtered result is shown at once and kept as the result the apply button reports.
     */
    class ApplyBitmapListener implements EffectFilterFragment.FilterBitmapListener {

        @Override
        public void onBitmapFiltered(Bitmap bitmap) {

            imageView.setImageBitmap(bitmap);
            filteredBitmap = bitmap;

        }
    }

    class HeaderVisibilityListener implements VisibilityListener {

        @Override
        public void onVisibilityChanged(boolean visible) {
            // INVISIBLE keeps the header's layout space, so the views below it do not shift.
            if (visible) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.INVISIBLE);
            }

        }
    }

}
