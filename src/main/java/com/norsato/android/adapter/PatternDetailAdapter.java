/*
 * Displays each entry of the paths array as an image decoded from that file. setPaths swaps the
 * array and refreshes every cell; editing the old array in place triggers no refresh.
 */
package com.norsato.android.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

/**
 * Grid whose cell count follows the paths array; each cell holds one image view.
 */
public class PatternDetailAdapter extends RecyclerView.Adapter<PatternDetailAdapter.PatternDetailViewHolder> {
    private LayoutInflater inflater;
    String[] paths;


    public PatternDetailAdapter(Context context, String[] paths) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    @Override
    public PatternDetailAdapter.PatternDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attach false gives the cell the grid's layout params
        // without adding it to the parent here.
        return new PatternDetailViewHolder(this.inflater.inflate(R.layout.item_pattern_detail_grid_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(PatternDetailAdapter.PatternDetailViewHolder holder, int position) {
        // Decoded synchronously on each bind; decodeFile returns null for a path it cannot read,
        // which leaves the cell blank.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(paths[position]));
    }

    @Override
    public int getItemCount() {
        // paths must not be null, since its length is the item count.
        return this.paths.length;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    class PatternDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PatternDetailViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.pattern_detail_grid_image_view);
        }
    }
}
