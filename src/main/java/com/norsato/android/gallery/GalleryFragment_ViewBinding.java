/*
 * Binds a GalleryFragment's view fields to views looked up by id under a given root view, and
 * releases them on unbind. The constructor fills eight fields at once, and unbind nulls the same
 * eight, so the two lists must stay in step.
 */
package com.norsato.android.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GalleryFragment_ViewBinding implements Unbinder {
  /**
   * Set until unbind, then null, which marks the bindings as cleared.
   */
  private GalleryFragment target;

  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or wrong view type throws, and the quoted text names
    // the field in the error.
    target.buttonFooterCounter = Utils.findRequiredViewAsType(source, R.id.button_footer_count, "field 'buttonFooterCounter'", Button.class);
    // No type is checked here; the plain View found is assigned.
    target.buttonHeaderBack = Utils.findRequiredView(source, R.id.gallery_header_back_button, "field 'buttonHeaderBack'");
    target.deleteAllTv = Utils.findRequiredViewAsType(source, R.id.gallery_delete_all, "field 'deleteAllTv'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.selected_image_linear, "field 'footer'", LinearLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.textView_header, "field 'headerText'", TextView.class);
    target.maxTv = Utils.findRequiredViewAsType(source, R.id.gallery_max, "field 'maxTv'", TextView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.gallery_next, "field 'nextButton'", ImageButton.class);
    target.removeAllTv = Utils.findRequiredViewAsType(source, R.id.gallery_remove_all, "field 'removeAllTv'", TextView.class);
  }

  @Override
  public void unbind() {
    GalleryFragment target = this.target;
    // A second unbind call fails here because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonFooterCounter = null;
    target.buttonHeaderBack = null;
    target.deleteAllTv = null;
    target.footer = null;
    target.headerText = null;
    target.maxTv = null;
    target.nextButton = null;
    target.removeAllTv = null;
  }
}
