/*
 * Holds the message rows of a paged RecyclerView list. replaceData starts over with a first page,
 * addData appends later pages, and getLastNewsId returns the id of the last row so the caller can
 * ask for the page after it. Each change redraws the whole list with notifyDataSetChanged.
 */
package com.teltavik.rtd.lngh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.MyMessageResponseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages, one row each with title, text and date.
 */
public class MessageAdapter extends BaseReAdapter {

    /**
     * Backing list in display order: its size is the row count, and position n binds datas.get(n).
     */
    private List<MyMessageResponseItem> datas = new ArrayList<>();

    /**
     * Replaces the rows with the first page.
     */
    public void replaceData(List<MyMessageResponseItem> items) {
        datas.clear();
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a later page.
     */
    public void addData(List<MyMessageResponseItem> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Id of the last message, null when there is none.
     */
    public String getLastNewsId() {
        if (datas.isEmpty()) {
            return null;
        }
        // For example, after pages of 10 and 5 messages this returns the id of the 15th row.
        return datas.get(datas.size() - 1).id;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        MyMessageResponseItem item = datas.get(position);
        viewHolder.titleView.setText(item.title);
        viewHolder.bodyView.setText(item.body);
        viewHolder.dateView.setText(item.date_line);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bodyView;
        TextView dateView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_message_title);
            bodyView = (TextView) itemView.findViewById(R.id.tv_message_body);
            dateView = (TextView) itemView.findViewById(R.id.tv_message_date);
        }
    }
}
