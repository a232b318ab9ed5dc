/*
 * Connects an ArtActivity to the views under source and later disconnects them. The constructor
 * fetches eleven required views by id, checking each against the listed widget class, and assigns
 * them to the activity's fields; unbind nulls those fields and forgets the activity.
 */
package com.norsato.android.collage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ArtActivity_ViewBinding implements Unbinder {
  private ArtActivity target;

  public ArtActivity_ViewBinding(ArtActivity target, View source) {
    this.target = target;

    // A missing id or a view of another class makes Utils throw, so the layout given as source
    // must hold every one of these ids with a matching widget type.
    target.collageRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_grid, "field 'collageRecyclerView'", RecyclerView.class);
    target.colorContainer = Utils.findRequiredViewAsType(source, R.id.color_container, "field 'colorContainer'", LinearLayout.class);
    target.patternRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_color, "field 'patternRecyclerView'", RecyclerView.class);
    target.seekBarBorder = Utils.findRequiredViewAsType(source, R.id.seekbar_collage_border, "field 'seekBarBorder'", SeekBar.class);
    target.seekBarPadding = Utils.findRequiredViewAsType(source, R.id.seekbar_padding, "field 'seekBarPadding'", SeekBar.class);
    target.seekBarRound = Utils.findRequiredViewAsType(source, R.id.seekbar_round, "field 'seekBarRound'", SeekBar.class);
    target.seekbarBlur = Utils.findRequiredViewAsType(source, R.id.seekbar_collage_blur, "field 'seekbarBlur'", SeekBar.class);
    target.seekbarCascadeBlur = Utils.findRequiredViewAsType(source, R.id.seekbar_collage_blur_cascade, "field 'seekbarCascadeBlur'", SeekBar.class);
    target.seekbarCascadeNumber = Utils.findRequiredViewAsType(source, R.id.seekbar_cascade_number, "field 'seekbarCascadeNumber'", SeekBar.class);
    target.seekbarSize = Utils.findRequiredViewAsType(source, R.id.seekbar_size, "field 'seekbarSize'", SeekBar.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.collage_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
  }

  @Override
  public void unbind() {
    ArtActivity target = this.target;
    // A null target means unbind already ran; the binding is single-use, and a second call throws
    // rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored activity before its fields keeps the binding from holding the activity
    // after unbind returns.
    this.target = null;

    target.collageRecyclerView = null;
    target.colorContainer = null;
    target.patternRecyclerView = null;
    target.seekBarBorder = null;
    target.seekBarPadding = null;
    target.seekBarRound = null;
    target.seekbarBlur = null;
    target.seekbarCascadeBlur = null;
    target.seekbarCascadeNumber = null;
    target.seekbarSize = null;
    target.viewFlipper = null;
  }
}
