/*
 * Shows drawable resource ids as selectable library rows, keeping one position as the selection
 * and telling two listeners about taps. A tap runs through the adapter's own onClick: it unpaints
 * the old row, records the new position, notifies the SelectionListener, paints the tapped row and
 * then calls the OnItemClickListener. selectPosition does the same highlighting from code, without
 * the click callback. Both recyclerView and selectionListener are used without null checks, so the
 * adapter must be attached and setSelectionListener called before any tap or selectPosition.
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
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    public int[] resIds;
    RecyclerView recyclerView;
    OnItemClickListener clickListener;
    View selectedView;
    /**
     * The constructor always overwrites this default and the one below.
     */
    int proStartIndex = 1000;
    boolean showPro = false;
    /**
     * Drawable resource ids, applied with setBackgroundResource rather than as colors.
     */
    int normalBackground;
    int selectedBackground;
    SelectionListener selectionListener;
    /**
     * Starts at 0 by default, so row 0 is highlighted before any selection is made.
     */
    private int selectedPosition;

    public MyRecyclerViewAdapter(int[] resIds, OnItemClickListener listener, int normalBackground, int selectedBackground, int proStartIndex, boolean showPro) {
        this.resIds = resIds;
        this.clickListener = listener;

        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.proStartIndex = proStartIndex;
        this.showPro = showPro;
    }


    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {
        // The comparison is strict: with proStartIndex 5, row 5 is not pro and row 6 is.
        boolean isPro = this.showPro && (position > proStartIndex);
        holder.setImage(resIds[position], isPro);
        if (selectedPosition == position)
            holder.itemView.setBackgroundResource(selectedBackground);
        else
            holder.itemView.setBackgroundResource(normalBackground);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_view, null);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.setListener(this.clickListener);
        itemView.setOnClickListener(this);
        return viewHolder;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores and notifies; no row is repainted here.
        this.selectedPosition = selectedPosition;
        selectionListener.onItemSelected(this.selectedPosition);
    }

    public void selectPosition(int pos) {
        // The view remembered from the last selection is unpainted before the new one is looked
        // up.
        if (this.selectedView != null) {
            this.selectedView.setBackgroundResource(normalBackground);
        }
        // The row shown for adapter position pos; a row not on screen only skips the highlight,
        // and the position is stored either way.
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(pos);
        this.selectedView = holder == null ? null : holder.itemView;
        if (this.selectedView != null) {
            this.selectedView.setBackgroundResource(selectedBackground);
        }
        setSelectedPosition(pos);
    }

    @Override
    public void onClick(View view) {
        int position = this.recyclerView.getChildAdapterPosition(view);
        // Looked up by the stored position rather than through selectedView, so the row now
        // showing that position is the one unpainted.
        RecyclerView.ViewHolder previousViewHolder = this.recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (previousViewHolder != null && previousViewHolder.itemView != null) {
            previousViewHolder.itemView.setBackgroundResource(normalBackground);
        }
        this.selectedPosition = position;
        // The SelectionListener hears of the change before the tapped row is painted and before
        // the click listener runs.
        selectionListener.onItemSelected(this.selectedPosition);
        view.setBackgroundResource(selectedBackground);
        this.selectedView = view;
        clickListener.onItemClick(position);
    }

    public interface SelectionListener {
        public void onItemSelected(int pos);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.filter_image)
        public ImageView imageView;

        @BindView(R.id.pro_imageview)
        public ImageView proImageView;

        OnItemClickListener listener;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setImage(int resId, boolean isPro) {
            this.imageView.setImageResource(resId);
        }
    }
}
