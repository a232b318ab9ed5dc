/*
 * Adapter for one sticker group's GridView: views are reused through convertView, made square to
 * the grid's column width and marked by each sticker's count. setStickers swaps the array without
 * notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.norsato.android.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

/**
 * Shows one sticker group; a chosen sticker (count 1) shows its selection mark.
 */
public class StickerGridAdapter extends BaseAdapter {
    Context context;
    Sticker[] stickers;
    GridView gridView;

    public StickerGridAdapter(Context context, Sticker[] stickers, GridView gridView) {
        this.context = context;
        this.stickers = stickers;
        this.gridView = gridView;
    }

    public void setStickers(Sticker[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return stickers[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different sticker after setStickers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        }
        // Square cells once the grid knows its column width
        if (gridView.getColumnWidth() > 0) {
            // Changes the existing layout params in place, so the next layout pass uses the new
            // height.
            convertView.getLayoutParams().height = gridView.getColumnWidth();
        }
        ((ImageView) convertView.findViewById(R.id.sticker_grid_image)).setImageResource(stickers[position].drawableId);
        // INVISIBLE, not GONE: the fragment's click handler toggles between these two
        convertView.findViewById(R.id.image_view_item_selected)
                .setVisibility(stickers[position].count > 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
