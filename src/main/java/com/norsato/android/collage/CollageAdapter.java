/*
 * Shows an array of drawable resource ids as RecyclerView items and reports taps to an
 * OnColorSelectListener, painting the selected item's background with selectedColor and the rest
 * with defaultColor. Clicks go to the adapter itself: onClick asks the attached RecyclerView for
 * the tapped position, repaints the previous selection, calls the listener, then records the new
 * selection, which later binds repeat.
 */
package com.norsato.android.collage;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.adapter.BaseItemAdapter;

@SuppressLint("InflateParams")
public class CollageAdapter extends BaseItemAdapter implements View.OnClickListener {

    /**
     * Each value is handed to ImageView.setImageResource, so it must be a drawable resource id
     * despite the field name.
     */
    public int[] colors;
    OnColorSelectListener listener;
    View selectedView;
    int defaultColor;
    int selectedColor;
    /**
     * Besides setting CENTER_CROP on each icon, this decides whether the listener gets the
     * resource id or the position.
     */
    boolean centerCrop = false;
    /**
     * When false, clicks still reach the listener but never move or repaint the selection.
     */
    boolean selectable = true;
    RecyclerView recyclerView;
    /**
     * Starts at 0, so item 0 is highlighted until clearSelection sets -1, which matches no
     * position.
     */
    int selectedPosition;

    public CollageAdapter(int[] colors, OnColorSelectListener listener, int defaultColor, int selectedColor,
                          boolean centerCrop, boolean selectable) {

        this.colors = colors;
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        this.centerCrop = centerCrop;
        this.selectable = selectable;

    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick uses this field, so this must run before the first click.
        this.recyclerView = recyclerView;
    }

    public void bindHolder(ViewHolder holder, int position) {

        holder.setColor(colors[position]);

        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(defaultColor);
        }

    }

    /**
     * Only swaps the array; no notify call is made, so rows already on screen keep their old
     * images until the caller refreshes the adapter.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Inflating with a null parent is what the InflateParams suppression on the class covers.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, null);

        ViewHolder holder = new ViewHolder(itemView, centerCrop);
        // One listener, the adapter, serves every item; the row's position is worked out at click
        // time because holders are reused for other positions.
        itemView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void clearSelection() {
        selectedView = null;
        selectedPosition = -1;
        // Rebinding every row repaints the old highlight with defaultColor, since bindHolder only
        // highlights selectedPosition.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        int position = recyclerView.getChildAdapterPosition(view);

        // If a holder comes back for the old selectedPosition, its highlight is cleared before the
        // new one is set, when selectable.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);

        if (selectable && holder != null) {
            View v = holder.itemView;

            if (v != null) {
                v.setBackgroundColor(defaultColor);
            }
        }


        // Example: with colors {a, b, c} and a tap on the second item, the listener receives b
        // when centerCrop is true and 1 otherwise.
        if (centerCrop) {
            listener.onColorSelect(colors[position]);
        } else {
            listener.onColorSelect(position);
        }

        if (selectable) {
            selectedPosition = position;
            view.setBackgroundColor(selectedColor);
            selectedView = view;
        }
    }

    public interface OnColorSelectListener {

        void onColorSelect(int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private int colorRes;
        public ImageView iconView;

        public ViewHolder(View itemView, boolean centerCrop) {

            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.image_view_collage_icon);

            if (centerCrop) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

        }

        public void setColor(int colorRes) {
            this.colorRes = colorRes;
            iconView.setImageResource(this.colorRes);
        }

    }

}
