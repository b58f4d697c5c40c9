/*
 * Turns a growing list of items into TextView tags, each labelled with String.valueOf of its item,
 * so the item's toString decides the text.
 */
package com.teltavik.rtd.lngh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of a FlowTagLayout, one TextView tag per item.
 */
public class TagAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the items and redraws the tags.
     */
    public void onlyAddAll(List<T> list) {
        // Items are only ever appended, and nothing here removes them. Calling this twice with the
        // same list shows every item twice.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root view of item_flow_tag to be a TextView.
        TextView tag = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_flow_tag, parent, false));
        // A null item shows as the text null, and a LiaoningBean.Sub shows its name.
        tag.setText(String.valueOf(items.get(position)));
        return tag;
    }
}
