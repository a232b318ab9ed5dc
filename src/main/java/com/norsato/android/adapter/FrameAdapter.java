/*
 * Shows frame icons in a RecyclerView and keeps one selected position. A tap, or a call to
 * selectItem from outside, stores the position, redraws every row so that only that one is
 * highlighted, and tells the listener set through setListener, if there is one.
 */
package com.norsato.android.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import beauty.plus.garden.photo.frame.R;

import com.norsato.android.framelibrary.FrameItem;

import java.util.ArrayList;

/**
 * The frame list: each frame's icon, the selected one on a highlighted background. A tap selects
 * the frame and tells the listener.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {

    public interface FrameSelectListener {
        /**
         * Taps pass true for smooth; outside callers of selectItem choose the value themselves.
         */
        void onFrameSelected(int position, boolean smooth);
    }

    private final ArrayList<FrameItem> items;
    private FrameSelectListener listener;
    /**
     * -1 matches no row, so nothing is highlighted until the first selection.
     */
    private int selectedPosition = -1;

    public FrameAdapter(ArrayList<FrameItem> items) {
        this.items = items;
    }

    public void setListener(FrameSelectListener listener) {
        this.listener = listener;
    }

    public void selectItem(int position, boolean smooth) {
        selectedPosition = position;
        // The whole list is redrawn because the previously highlighted row is not tracked.
        // Selecting the same position again still calls the listener.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onFrameSelected(position, smooth);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = parent.getResources().getDimensionPixelSize(R.dimen.header_height);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // Each edge gets a tenth of the side as padding; for example, a 100 px row leaves an 80 px
        // area for the icon.
        imageView.setPadding(size / 10, size / 10, size / 10, size / 10);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ViewHolder holder = new ViewHolder(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than bind time, so it stays right after
                // the list changes; NO_POSITION, which appears while a row is being removed, is
                // ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    selectItem(position, true);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageResource(items.get(position).iconResId);
        holder.imageView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(holder.imageView.getContext(), R.color.red_main) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
