/*
 * Supplies the drawer rows for StickerGalleryFragment; each row shows a category's name and icon,
 * plus a new badge when isNew is set. Rows are recycled through a NavHolder kept in the view tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.norsato.android.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

public class StickerNavAdapter extends BaseAdapter {
    Context context;
    StickerCategory[] categories;

    /**
     * context must be an Activity, since getView casts it to get a LayoutInflater; the categories
     * array is held by reference.
     */
    public StickerNavAdapter(Context context, StickerCategory[] categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    static class NavHolder {
        TextView label;
        ImageView iconView;
        ImageView newBadge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NavHolder holder;

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_sticker_nav_list, parent, false);
            holder = new NavHolder();

            holder.label = (TextView) view.findViewById(R.id.nav_list_text);
            holder.iconView = (ImageView) view.findViewById(R.id.nav_list_image);
            holder.newBadge = (ImageView) view.findViewById(R.id.nav_list_new_badge);

            view.setTag(holder);
        } else {
            holder = (NavHolder) view.getTag();
        }

        // Recycled views get every field set again, so no earlier category's values carry over.
        holder.label.setText(categories[position].name);
        holder.iconView.setImageResource(categories[position].iconRes);

        if ("GardenPhotoFrame2019".equals("FontStudioOverlay") && position == 0) {
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same either way.
        if (categories[position].isNew) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
