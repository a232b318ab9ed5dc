/*
 * Lets showInnerList hold any of the icon lists and clear its highlight before showing it.
 */
package com.norsato.android.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Common parent of the icon lists (MyAdapter, PatternAdapter, CollageAdapter): each can drop its
 * highlighted row.
 */
public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void clearSelection();
}
