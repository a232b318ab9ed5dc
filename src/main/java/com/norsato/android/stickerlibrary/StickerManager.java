/*
 * Connects the sticker gallery fragment to the photo container. showStickerPanel finds or creates
 * the fragment by TAG, attaches a SelectionListener bound to the container and tells the gallery
 * how many StickerViews are already placed; restoreStickers only reconnects the listener after
 * recreation. Chosen stickers become StickerViews in the container, and then the panel hides.
 * hidePanel relies on activity and galleryFragment having been set by one of those two methods.
 */
package com.norsato.android.stickerlibrary;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

/**
 * Shows the sticker gallery in its panel and places the chosen stickers in the container. The
 * stickers already placed take slots of the gallery's limit. Placed stickers are saved and
 * restored with the texts (TextManager.saveInstanceState / restoreInstanceState).
 */
public class StickerManager {
    static final String TAG = "sticker_gallery_fragment";
    FragmentActivity activity;
    StickerGalleryFragment galleryFragment;

    public void showStickerPanel(FragmentActivity activity, FrameLayout container, int panelContainerId) {
        this.activity = activity;
        FragmentManager fm = activity.getSupportFragmentManager();
        galleryFragment = (StickerGalleryFragment) fm.findFragmentByTag(TAG);
        if (galleryFragment == null) {
            galleryFragment = new StickerGalleryFragment();
            // commitAllowingStateLoss doesn't throw after the state is saved, though the panel
            // change may then be lost.
            fm.beginTransaction().add(panelContainerId, galleryFragment, TAG).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(galleryFragment).commitAllowingStateLoss();
            galleryFragment.setUserVisibleHint(true);
        }
        // Commits normally run later; running them now attaches the fragment before it gets the
        // listener and the count.
        fm.executePendingTransactions();
        galleryFragment.setListener(new SelectionListener(container));
        int placed = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                placed++;
            }
        }
        // With two stickers already placed, for example, the gallery allows two fewer choices.
        galleryFragment.setReservedCount(placed);
    }

    public boolean handleBackPressed() {
        // Back is consumed only while the panel is showing.
        if (galleryFragment != null && galleryFragment.isVisible()) {
            hidePanel();
            return true;
        }
        return false;
    }

    /**
     * After the activity is recreated the gallery comes back without its listener.
     */
    public void restoreStickers(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        galleryFragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (galleryFragment != null) {
            galleryFragment.setListener(new SelectionListener(container));
        }
    }

    void hidePanel() {
        activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
        // Not visible: the fragment redraws its grid, so the marks follow the counts
        galleryFragment.setUserVisibleHint(false);
    }

    class SelectionListener implements StickerGalleryFragment.StickerSelectionListener {
        FrameLayout container;

        SelectionListener(FrameLayout container) {
            this.container = container;
        }

        @Override
        public void onStickersSelected(Sticker[] stickers) {
            // 16 dp in pixels: at density 2 the step is 32 px, so the third sticker (i = 2) sits
            // 64 px right of and below the centre.
            float step = 16 * activity.getResources().getDisplayMetrics().density;
            for (int i = 0; i < stickers.length; i++) {
                StickerData data = new StickerData(stickers[i].drawableId);
                // Around the middle, each a little lower right of the one before
                data.getStickerMatrix().setTranslate(container.getWidth() / 2f + i * step, container.getHeight() / 2f + i * step);
                // StickerView centres its bitmap on the origin, so this translation places the
                // sticker's centre.
                container.addView(new StickerView(activity, data));
            }
            hidePanel();
        }

        @Override
        public void onSelectionCleared() {
            // Redraws the grid so cleared marks vanish, then applies the same reserved count
            // again.
            galleryFragment.gridAdapter.notifyDataSetChanged();
            galleryFragment.setReservedCount(galleryFragment.reservedCount);
        }
    }
}
