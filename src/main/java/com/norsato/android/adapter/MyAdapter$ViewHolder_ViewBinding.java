/*
 * Binds the square icon ImageView into MyAdapter.ViewHolder.imageView by id and nulls it again on
 * unbind; a second unbind throws because target is already null.
 */
package com.norsato.android.adapter;

import android.view.View;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyAdapter.ViewHolder target;

    public MyAdapter$ViewHolder_ViewBinding(MyAdapter.ViewHolder target, View source) {
        this.target = target;

        // The row layout must contain image_view_square_icon as an ImageView, or this lookup
        // throws.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_square_icon, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        MyAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
