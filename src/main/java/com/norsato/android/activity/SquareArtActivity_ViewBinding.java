/*
 * Wires nine views of the square-art screen into fields of a SquareArtActivity and later releases
 * them. The constructor looks each view up by id under source and casts it to the field's type,
 * and unbind drops the activity reference and nulls the same nine fields. The constructor needs
 * the layout holding these ids already under source, and unbind may run only once per binding.
 */
package com.norsato.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SquareArtActivity_ViewBinding implements Unbinder {
    private SquareArtActivity target;

    public SquareArtActivity_ViewBinding(SquareArtActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the quoted field when an id is absent
        // or its view has another type, so every one of these ids must exist in the layout with
        // the stated type.
        target.blurText = Utils.findRequiredViewAsType(source, R.id.square_blur_text_view, "field 'blurText'", TextView.class);
        target.colorContainer = Utils.findRequiredViewAsType(source, R.id.color_container, "field 'colorContainer'", LinearLayout.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.nocrop_main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.patternRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_color, "field 'patternRecyclerView'", RecyclerView.class);
        target.seekBarBlur = Utils.findRequiredViewAsType(source, R.id.nocrop_blur_seek_bar, "field 'seekBarBlur'", SeekBar.class);
        target.seekbarCascadeBlur = Utils.findRequiredViewAsType(source, R.id.seekbar_square_cascade_blur, "field 'seekbarCascadeBlur'", SeekBar.class);
        target.seekbarCascadeNumber = Utils.findRequiredViewAsType(source, R.id.seekbar_square_cascade_number, "field 'seekbarCascadeNumber'", SeekBar.class);
        target.textAndStickerViewContainer = Utils.findRequiredViewAsType(source, R.id.sticker_view_container, "field 'textAndStickerViewContainer'", FrameLayout.class);
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.square_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    }

    @Override
    public void unbind() {
        SquareArtActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding is released once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the fields are nulled makes any later call hit the check
        // above.
        this.target = null;

        target.blurText = null;
        target.colorContainer = null;
        target.mainLayout = null;
        target.patternRecyclerView = null;
        target.seekBarBlur = null;
        target.seekbarCascadeBlur = null;
        target.seekbarCascadeNumber = null;
        target.textAndStickerViewContainer = null;
        target.viewFlipper = null;
    }
}
