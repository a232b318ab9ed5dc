/*
 * Shows a list of gallery images full screen in a swipeable pager, opened at a chosen index, with
 * a tinted back button that removes the fragment. newInstance stores the list and index in the
 * arguments bundle, and onCreateView reads them back under the same two keys to build the pager's
 * adapter.
 */
package com.norsato.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.norsato.android.adapter.FullscreenPagerAdapter;
import com.norsato.android.gallery.GalleryImage;

import java.util.ArrayList;

import beauty.plus.garden.photo.frame.R;

public class FullscreenPhotoFragment extends Fragment {

    public static FullscreenPhotoFragment newInstance(ArrayList<GalleryImage> data, int position) {

        // Arguments, unlike plain fields, survive the system recreating the fragment.
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("data", data);
        arguments.putInt("position", position);

        FullscreenPhotoFragment fragment = new FullscreenPhotoFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_photo, container, false);

        //Apply widgets
        ViewPager vpgFullScreen = (ViewPager) view.findViewById(R.id.vpg_fullscreen_img);
        ImageButton tbtBack = (ImageButton) view.findViewById(R.id.imb_fullscreen_back);
        tbtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        //Show fullscreen image in ViewPager
        Bundle arguments = getArguments();
        // Without arguments the pager gets no adapter and shows nothing, while the back button
        // still works.
        if (arguments != null) {
            int position = arguments.getInt("position");
            ArrayList<GalleryImage> data = arguments.getParcelableArrayList("data");

            FullscreenPagerAdapter adapter = new FullscreenPagerAdapter(getActivity(), data);
            vpgFullScreen.setAdapter(adapter);
            // This must follow setAdapter, since before that the pager has no pages; for example
            // position 3 opens on the fourth image.
            vpgFullScreen.setCurrentItem(position);
        }

        //Set background and back button color
        RelativeLayout rltRoot = (RelativeLayout) view.findViewById(R.id.rlt_fullscreen_root);
        rltRoot.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.background_main));

        // MULTIPLY scales the button's own pixels by this color instead of painting over them.
        tbtBack.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black_30), PorterDuff.Mode.MULTIPLY);

        return view;
    }


    public void closeFragment() {
        // Allowing state loss lets the removal run even after the activity has saved its state,
        // though it may then be dropped on restore; the fragment must still be attached for
        // getActivity to return a value.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(FullscreenPhotoFragment.this)
                .commitAllowingStateLoss();
    }
}
