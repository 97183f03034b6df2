/*
 * Base for single-layout RecyclerView lists. Subclasses fill each inflated row from its item in
 * convert, and setData replaces the list and redraws every row. The click listener is set once per
 * created holder and reads the holder's position at tap time, so a recycled or moved row reports
 * its current index, not the one it had when bound.
 */
package com.jalnoren.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over mData with one item layout; a tap on an item reports its position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> mData = new ArrayList<>();
    private final int layoutId;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BaseAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder never meet null. A
        // non-null list is kept by reference, so later changes to it by the caller show up on the
        // next redraw.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setItemClickListner(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed without a new layout
            // pass; such taps are dropped.
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void convert(BaseViewHolder holder, T t);
}
