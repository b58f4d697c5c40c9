/*
 * Base for the RecyclerView adapters that share one item-click listener; its own adapter methods
 * show no rows and create no holders, so subclasses override them.
 */
package com.teltavik.rtd.lngh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class BaseReAdapter extends RecyclerView.Adapter{

    public BaseReAdapter() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Read directly by subclass holders when a row is tapped; null until setOnItemClickListener
     * runs.
     */
    protected OnItemClickListener mlistener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mlistener = listener;
    }
}
