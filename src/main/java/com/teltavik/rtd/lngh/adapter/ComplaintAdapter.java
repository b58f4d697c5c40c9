/*
 * Shows a fixed String array as a list, one list_item_complaint row per entry, and reports taps to
 * the listener from BaseReAdapter with the tapped row's position.
 */
package com.teltavik.rtd.lngh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;

public class ComplaintAdapter extends BaseReAdapter {

    private String[] datas;

    public ComplaintAdapter(String[] data){
        this.datas = data;
    }

    @Override
    public int getItemCount() {
       // The array reference from the constructor is kept as is, so a null array throws here and
       // later edits to it show after a redraw.
       return datas.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Every row uses this one holder type, so the cast holds for each position.
        ComplaintViewHolder h = (ComplaintViewHolder) viewHolder;
        h.tv_complaint_info.setText(datas[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ComplaintViewHolder holder = new ComplaintViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_complaint, parent, false));
        return holder;
    }

    public class ComplaintViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_complaint_info;

        public ComplaintViewHolder(final View itemView) {
            super(itemView);

            tv_complaint_info = (TextView) itemView.findViewById(R.id.tv_complaint_info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time; the listener must be set before any row
                    // is tapped.
                    mlistener.onItemClick(itemView, getPosition());
                }
            });
        }
    }

}
