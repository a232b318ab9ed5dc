/*
 * Fills the gallery activity's grid and button fields from a source view and clears them in
 * unbind, which works once: a second call finds target null and throws IllegalStateException.
 */
package com.norsato.android.activity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CustomPhotoGalleryActivity_ViewBinding implements Unbinder {
  private CustomPhotoGalleryActivity target;

  public CustomPhotoGalleryActivity_ViewBinding(CustomPhotoGalleryActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the view is missing or of the wrong
    // type.
    target.grdImages = Utils.findRequiredViewAsType(source, R.id.grdImages, "field 'grdImages'", GridView.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", Button.class);
  }

  @Override
  public void unbind() {
    CustomPhotoGalleryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail with the exception above.
    this.target = null;

    target.grdImages = null;
    target.btnSelect = null;
  }
}
