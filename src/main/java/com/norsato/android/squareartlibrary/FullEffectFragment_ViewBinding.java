/*
 * Binds the three views of FullEffectFragment by resource id and clears them again. The
 * constructor fills the fields from the source view, failing when a view is missing or of the
 * wrong type; unbind nulls the fields and may be called only once.
 */
package com.norsato.android.squareartlibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FullEffectFragment_ViewBinding implements Unbinder {
    private FullEffectFragment target;

    public FullEffectFragment_ViewBinding(FullEffectFragment target, View source) {
        this.target = target;

        target.header = Utils.findRequiredView(source, R.id.full_fragment_apply_filter_header, "field 'header'");
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView'", ImageView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_fragment_effect_title, "field 'mTxtTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FullEffectFragment target = this.target;
        // A second unbind throws because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.imageView = null;
        target.mTxtTitle = null;
    }
}
