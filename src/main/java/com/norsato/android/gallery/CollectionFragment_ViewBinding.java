/*
 * Binds the back button and the image grid of CollectionFragment by id from the root view, and
 * clears both fields on unbind, which may be called only once; CollectionFragment calls it from
 * onDestroyView.
 */
package com.norsato.android.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CollectionFragment_ViewBinding implements Unbinder {
    private CollectionFragment target;

    public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
        this.target = target;

        // The back button is kept as a plain View, so no type check is made on it.
        target.buttonHeaderBack = Utils.findRequiredView(source, R.id.gallery_header_back_button, "field 'buttonHeaderBack'");
        target.mRcvList = Utils.findRequiredViewAsType(source, R.id.rcv_collection, "field 'mRcvList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CollectionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonHeaderBack = null;
        target.mRcvList = null;
    }
}
