/*
 * Binds the filter thumbnail and the pro badge ImageViews of a MyRecyclerViewAdapter.ViewHolder by
 * id, and nulls both on unbind. Both ids must exist in the row layout as ImageViews or the
 * constructor throws, and calling unbind twice throws as well.
 */
package com.norsato.android.adapter;

import android.view.View;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyRecyclerViewAdapter.ViewHolder target;

    public MyRecyclerViewAdapter$ViewHolder_ViewBinding(MyRecyclerViewAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.filter_image, "field 'imageView'", ImageView.class);
        target.proImageView = Utils.findRequiredViewAsType(source, R.id.pro_imageview, "field 'proImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        MyRecyclerViewAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind hit the check above.
        this.target = null;

        target.imageView = null;
        target.proImageView = null;
    }
}
