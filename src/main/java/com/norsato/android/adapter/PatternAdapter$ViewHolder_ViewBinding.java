/*
 * Binds the collage icon ImageView into PatternAdapter.ViewHolder.imageView by id and nulls it on
 * unbind; the constructor throws if the id is missing or not an ImageView, and a second unbind
 * throws because target is already null.
 */
package com.norsato.android.adapter;

import android.view.View;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PatternAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PatternAdapter.ViewHolder target;

    public PatternAdapter$ViewHolder_ViewBinding(PatternAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_collage_icon, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        PatternAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
