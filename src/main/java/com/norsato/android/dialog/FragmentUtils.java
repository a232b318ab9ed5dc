/*
 * Adds or re-shows the gallery, collection and full-screen fragments in a given container, and
 * finds them again by fixed tags, so a fragment still held by the manager is shown instead of
 * being created twice. Every transaction uses commitAllowingStateLoss, so it also runs after the
 * activity has saved its state, at the price of the change being dropped if that state is
 * restored.
 */
package com.norsato.android.dialog;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.ads.InterstitialAd;
import com.norsato.android.fragment.FullscreenPhotoFragment;
import com.norsato.android.gallery.CollectionFragment;
import com.norsato.android.gallery.GalleryFragment;
import com.norsato.android.gallery.GalleryImage;

import java.util.ArrayList;

/** Shows and finds the gallery, collection and full-screen fragments by their tags. */
public class FragmentUtils {
    private static final String TAG_GALLERY = "GalleryFragment";
    private static final String TAG_COLLECTION = "CollectionFragment";
    private static final String TAG_FULLSCREEN = "FullscreenPhotoFragment";

    public static CollectionFragment showCollectionFragment(final FragmentActivity activity, int containerId, InterstitialAd ad, boolean fromMainMenu) {
        // An existing collection fragment is shown again with its state; only when the tag finds
        // nothing is a new one added under TAG_COLLECTION.
        CollectionFragment fragment = findCollectionFragment(activity);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new CollectionFragment();
            transaction.add(containerId, fragment, TAG_COLLECTION);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        final CollectionFragment shown = fragment;
        // The listener is replaced on every call and removes the very instance shown here when the
        // collection closes, so the next call creates a fresh one.
        fragment.setListener(new CollectionFragment.Listener() {
            @Override
            public void onClosed() {
                activity.getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
            }
        });
        return fragment;
    }

    public static GalleryFragment showGalleryFragment(FragmentActivity activity, int containerId, InterstitialAd ad, boolean fromMainMenu) {
        GalleryFragment fragment = findGalleryFragment(activity);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new GalleryFragment();
            transaction.add(containerId, fragment, TAG_GALLERY);
        } else {
            transaction.show(fragment);
        }
        // The ad is handed over before the commit, so a reused gallery also receives the newest
        // ad.
        fragment.setInterstitialAd(ad);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        // findFragmentByTag gives null when no fragment carries the tag, and the cast passes that
        // null through.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_GALLERY);
    }

    public static CollectionFragment findCollectionFragment(FragmentActivity activity) {
        return (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_COLLECTION);
    }

    public static void showFullscreenFragment(FragmentActivity activity, int containerId, ArrayList<GalleryImage> images, int position) {
        // Always adds a new fragment built from the list and start position;
        // findFullscreenFragment then finds it by TAG_FULLSCREEN.
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, FullscreenPhotoFragment.newInstance(images, position), TAG_FULLSCREEN).commitAllowingStateLoss();
    }

    public static FullscreenPhotoFragment findFullscreenFragment(FragmentActivity activity) {
        return (FullscreenPhotoFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG_FULLSCREEN);
    }
}
