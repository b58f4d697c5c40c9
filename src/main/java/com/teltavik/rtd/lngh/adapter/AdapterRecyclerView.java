/*
 * Feeds a RecyclerView with one row per VideoBean, each row holding a JzvdStd video player and a
 * name label. onCreateViewHolder inflates item_videoview with the constructor's context, and the
 * holder looks up both views once. onBindViewHolder then reconfigures the reused player with the
 * item's video_push source and title, sets the name and loads the thumb image. Rows appear only
 * after replaceData has filled the list.
 */
package com.teltavik.rtd.lngh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each VideoBean to a JzvdStd player row; the list is owned here and replaced wholesale by
 * replaceData(List).
 */
public class AdapterRecyclerView extends RecyclerView.Adapter<AdapterRecyclerView.MyViewHolder> {
    private Context context;
    /**
     * Only ever changed in place, never reassigned, so binding reads items from it by position.
     */
    private List<VideoBean> datas = new ArrayList();

    public static final String TAG = "AdapterRecyclerView";

    public AdapterRecyclerView(Context context) {

        this.context = context;
    }
    /**
     * Replaces the contents: old items are dropped, the given ones copied
     * in, then the whole list redrawn. A null argument throws on addAll.
     */
    public void replaceData(List<VideoBean> datas) {
        if (this.datas != null) {
            this.datas.clear();
        }
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The player's hashCode in the log shows which recycled player instance is bound to which
        // position.
        Log.i(TAG, "onBindViewHolder [" + holder.jzvdStd.hashCode() + "] position=" + position);
        // setUp runs on every bind because holders are recycled; without it a reused player would
        // keep the previous item's video.
        holder.jzvdStd.setUp(datas.get(position).video_push
                , datas.get(position).title
                , 0);
        String name = datas.get(position).name;
        // Concatenating "" turns a null name into the text "null" instead of passing null to
        // setText.
        holder.tv_video_name.setText(name + "");
        Glide.with(holder.jzvdStd.getContext()).load(datas.get(position).thumb).into(holder.jzvdStd.thumbImageView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_videoview, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        JzvdStd jzvdStd;
        TextView tv_video_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            jzvdStd = (JzvdStd) itemView.findViewById(R.id.videoplayer);
            tv_video_name = (TextView) itemView.findViewById(R.id.tv_video_name);
        }
    }
}
