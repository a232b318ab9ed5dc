/*
 * Binds and releases the six gallery view fields of StickerGalleryFragment: ButterKnife.bind in
 * the fragment's onCreateView creates this object, and onDestroyView calls unbind.
 */
package com.norsato.android.stickerlibrary;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StickerGalleryFragment_ViewBinding implements Unbinder {
  private StickerGalleryFragment fragment;

  public StickerGalleryFragment_ViewBinding(StickerGalleryFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has the wrong type, so the layout must supply all six.
    fragment.drawerLayout = Utils.findRequiredViewAsType(source, R.id.layout_gallery_fragment_drawer, "field 'drawerLayout'", DrawerLayout.class);
    fragment.headerText = Utils.findRequiredViewAsType(source, R.id.textView_header, "field 'headerText'", TextView.class);
    fragment.navList = Utils.findRequiredViewAsType(source, R.id.sticker_nav_drawer, "field 'navList'", ListView.class);
    fragment.progressBar = Utils.findRequiredView(source, R.id.progress_download, "field 'progressBar'");
    fragment.toggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'toggleButton'", ImageView.class);
    fragment.mLlBackground = Utils.findRequiredViewAsType(source, R.id.grid_content_layout, "field 'mLlBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StickerGalleryFragment target = this.fragment;
    // A second unbind throws, since the fragment reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // Nulls the fields so the fragment no longer holds the destroyed views.
    target.drawerLayout = null;
    target.headerText = null;
    target.navList = null;
    target.progressBar = null;
    target.toggleButton = null;
    target.mLlBackground = null;
  }
}
