/*
 * Binds a collection row's thumbnail, share button and delete button into a
 * CollectionAdapter.MyViewHolder, and nulls those three fields on unbind. Lookups are by id under
 * the row view, so the row layout must carry all three ids with matching view types or the
 * constructor throws.
 */
package com.norsato.android.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CollectionAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private CollectionAdapter.MyViewHolder target;

    public CollectionAdapter$MyViewHolder_ViewBinding(CollectionAdapter.MyViewHolder target, View source) {
        this.target = target;

        target.imvThumbnail = Utils.findRequiredViewAsType(source, R.id.item_collection_thumbnail, "field 'imvThumbnail'", ImageView.class);
        target.imbShare = Utils.findRequiredViewAsType(source, R.id.imb_collection_share, "field 'imbShare'", ImageButton.class);
        target.imbDelete = Utils.findRequiredViewAsType(source, R.id.imb_collection_delete, "field 'imbDelete'", ImageButton.class);
    }

    @Override
    public void unbind() {
        CollectionAdapter.MyViewHolder target = this.target;
        // Unbinding twice throws, because the first call leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imvThumbnail = null;
        target.imbShare = null;
        target.imbDelete = null;
    }
}
