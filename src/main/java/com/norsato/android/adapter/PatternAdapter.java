/*
 * Lists PatternItem entries as selectable icon rows, each drawn either from a file or from a
 * resource, and reports taps to a PatternListener. A tap goes through the adapter's onClick, which
 * maps the view to a position via the RecyclerView stored on attach, unpaints the previous row,
 * calls the listener and then, when selectable, moves the highlight. selectedPosition is repainted
 * in onBindViewHolder, so scrolling and setItems keep the highlight on the same index.
 */
package com.norsato.android.adapter;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsato.android.model.PatternItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PatternAdapter extends BaseItemAdapter<PatternAdapter.ViewHolder> implements View.OnClickListener {


    public ArrayList<PatternItem> items;
    PatternListener listener;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * Defaults to 0, so the first row is highlighted until clearSelection sets -1.
     */
    int selectedPosition;


    /**
     * Both defaults are replaced by the constructor arguments; passItem picks which listener
     * method fires and center-crops icons.
     */
    boolean passItem = false;
    boolean selectable = true;


    /**
     * Colors for setBackgroundColor.
     */
    int normalBackground;
    int selectedBackground;


    public PatternAdapter(ArrayList<PatternItem> items, PatternListener listener,
            int normalBackground, int selectedBackground, boolean passItem, boolean selectable) {
        this.items = items;
        this.listener = listener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.passItem = passItem;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view_collage_icon)
        public ImageView imageView;
        private PatternItem item;

        public ViewHolder(View itemView, boolean passItem) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if (passItem)
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public void bindItem(PatternItem item) {
            this.item = item;
            // File items are decoded from filePath on every bind; decodeFile returns null for a
            // path it cannot read, which leaves the icon empty.
            if (item.fromFile) {
                this.imageView.setImageBitmap(BitmapFactory.decodeFile(item.filePath));
            } else {
                this.imageView.setImageResource(item.resId);
            }
        }

    }

    @Override
    public void onBindViewHolder(PatternAdapter.ViewHolder holder, int position) {
        holder.bindItem(items.get(position));
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedBackground);
        } else {
            holder.itemView.setBackgroundColor(normalBackground);
        }
    }


    /**
     * The selection index is kept, so after the list is replaced the highlight sits on whatever
     * item now has that index.
     */
    public void setItems(ArrayList<PatternItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }



    @Override
    public PatternAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, null);
        ViewHolder viewHolder = new ViewHolder(itemView, passItem);
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void clearSelection() {
        this.selectedView = null;
        // -1 matches no row, so the rebind paints every row normal.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int position = this.recyclerView.getChildAdapterPosition(view);

        // When the highlight moves, the previous row is repainted normal before the listener runs.
        RecyclerView.ViewHolder previousViewHolder = this.recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (selectable && previousViewHolder != null && previousViewHolder.itemView != null) {
            previousViewHolder.itemView.setBackgroundColor(normalBackground);
        }


        // With passItem true, only onItemSelected is called, with the tapped item; otherwise only
        // onItemClick is called, with its position, for example 3.
        if (passItem) {
            listener.onItemSelected(items.get(position));
        } else {
            listener.onItemClick(position);

        }

        // Non-selectable adapters keep selectedPosition, so the highlight painted by
        // onBindViewHolder stays where it was.
        if (selectable) {
            selectedPosition = position;
            view.setBackgroundColor(selectedBackground);
            this.selectedView = view;
        }
    }



    public static interface PatternListener {
        void onItemClick(int position);

        void onItemSelected(PatternItem patternItem);
    }
}
