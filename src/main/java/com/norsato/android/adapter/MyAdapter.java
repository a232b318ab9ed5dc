/*
 * Lists drawable resource ids as icon rows and reports taps to an OnItemClickListener, optionally
 * keeping one row highlighted. One adapter-level click handler serves every row and finds the
 * tapped position through the RecyclerView stored in onAttachedToRecyclerView, so clicks need the
 * adapter attached first. Highlight state lives in selectedPosition and is repainted in
 * onBindViewHolder, which keeps recycled rows correct.
 */
package com.norsato.android.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import butterknife.BindView;
import butterknife.ButterKnife;

@SuppressLint("InflateParams")
public class MyAdapter extends BaseItemAdapter<MyAdapter.ViewHolder> implements View.OnClickListener {


    public int[] resIds;
    OnItemClickListener listener;
    RecyclerView recyclerView;
    View selectedView;
    /**
     * Starts at 0 by Java default, so row 0 is painted selected until clearSelection sets -1.
     */
    int selectedPosition;


    /**
     * When true, the listener receives the resource id and icons are center-cropped; when false,
     * it receives the position.
     */
    boolean passResId;
    boolean selectable;


    /**
     * Colors passed to setBackgroundColor, not resource ids.
     */
    int selectedColor;
    int normalColor;


    public MyAdapter(int[] resIds, OnItemClickListener listener, int normalColor, int selectedColor,
            boolean passResId, boolean selectable) {
        this.resIds = resIds;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.passResId = passResId;
        this.selectable = selectable;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view_square_icon)
        public ImageView imageView;

        private int resId;


        public ViewHolder(View itemView, boolean passResId) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if (passResId)
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        public void setResId(int res) {
            this.resId = res;
            imageView.setImageResource(resId);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setResId(resIds[position]);
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(normalColor);
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_recycler_view, null);
        ViewHolder viewHolder = new ViewHolder(itemView, passResId);
        itemView.setOnClickListener(this);
        return viewHolder;
    }




    @Override
    public void clearSelection() {
        this.selectedView = null;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int position = this.recyclerView.getChildAdapterPosition(view);


        // getChildAdapterPosition returns -1 for a view with no adapter position, so such taps are
        // ignored.
        if (position >= 0) {

            // When selectable, the old row is repainted normal before the listener runs and the new
            // row is painted.
            RecyclerView.ViewHolder previousViewHolder = this.recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (selectable && previousViewHolder != null && previousViewHolder.itemView != null) {
                previousViewHolder.itemView.setBackgroundColor(normalColor);
            }


            if (passResId) {
                // With resIds {r0, r1, r2}, tapping row 2 sends r2; with passResId false it sends
                // 2, even though the parameter is named resId.
                listener.onItemClick(resIds[position]);
            } else {
                listener.onItemClick(position);
            }


            // Non-selectable adapters leave selectedPosition unchanged, so rows keep whatever
            // highlight onBindViewHolder gives them.
            if (selectable) {
                selectedPosition = position;
                view.setBackgroundColor(selectedColor);
                this.selectedView = view;
            }

        }
    }


    public static interface OnItemClickListener {
        void onItemClick(int resId);
    }


}
