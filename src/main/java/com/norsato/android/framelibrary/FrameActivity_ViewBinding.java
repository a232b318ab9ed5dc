/*
 * Binds the views of the frame screen to fields of FrameActivity: the constructor looks each view
 * up by id in the given root and casts it to the field's type, and unbind nulls the same fields so
 * the activity stops holding them. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.norsato.android.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FrameActivity_ViewBinding implements Unbinder {
    private FrameActivity target;

    /**
     * Each lookup throws with a message naming the field if the id is absent from source or the
     * view has another type, so the layout must contain all five ids.
     */
    public FrameActivity_ViewBinding(FrameActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pip_recyler, "field 'mRecyclerView'", RecyclerView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_pip_main, "field 'mainLayout'", RelativeLayout.class);
        target.textAndStickerViewContainer = Utils.findRequiredViewAsType(source, R.id.sticker_view_container, "field 'textAndStickerViewContainer'", FrameLayout.class);
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.pip_view_flipper, "field 'viewFlipper'", ViewFlipper.class);
        target.blurText = Utils.findRequiredViewAsType(source, R.id.pip_blur_text_view, "field 'blurText'", TextView.class);
    }

    @Override
    public void unbind() {
        FrameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mainLayout = null;
        target.textAndStickerViewContainer = null;
        target.viewFlipper = null;
        target.blurText = null;
    }
}
