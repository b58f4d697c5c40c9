/*
 * Shows a list of collected news items in a RecyclerView, choosing one of two row layouts per item
 * from its title_type value. getItemViewType maps each item to a type, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills the views by checking which holder
 * class it received. The adapter owns the backing list: replaceData swaps its contents and addData
 * appends to it, each followed by a full refresh, and getLastNewsId reads the id of the last item.
 * Both row holders forward clicks to mlistener with the holder's position.
 */
package com.teltavik.rtd.lngh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseItemDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载多个布局 RecyclerView
 * 控制的是Bean里面的type类型不同，不是position
 */
public class MyCollectAdapter extends BaseReAdapter {

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder; any other value falls
     * to the empty-hint layout.
     */
    private static final int TYPE_NEWS = 1; // 图文
    private static final int TYPE_NEWS_TEXT = 4;// 纯文字

    /**
     * Created empty so getItemCount and addData work before any data is set; getDatas returns this
     * same live list, so outside changes only show after a notify call.
     */
    private List<QueryNewsResponseItemDTO> datas = new ArrayList<>();
    private Context mContext;

    /**
     * Shared by every image row: centre crop with the placeholder drawable shown while loading.
     */
    RequestOptions options = new RequestOptions()
            .dontTransform()
            .centerCrop()
            .placeholder(R.drawable.shape_all_glide_placeholder);



    public MyCollectAdapter(Context context) {
        mContext = context;
    }

    /**
     * Clears and refills the same list instead of replacing the reference, so callers holding
     * getDatas() see the new contents; items must be non-null because ArrayList.addAll throws on
     * null.
     */
    public void replaceData(List<QueryNewsResponseItemDTO> items) {
        if(datas != null){
            datas.clear();
        }
        datas.addAll(items);
        notifyDataSetChanged();
    }

    public List<QueryNewsResponseItemDTO> getDatas() {
        return datas;
    }

    @Override
    public int getItemCount() {
        if(datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A title_type of "1" gives the text-only row; null, empty or any other value such as "2"
        // gives the image row.
        if(!TextUtils.isEmpty(datas.get(position).title_type) && datas.get(position).title_type.equals("1")){  //标题类型，1：纯文字；其他：图文
            return TYPE_NEWS_TEXT;
        } else {
            return TYPE_NEWS;
        }
    }

    /**
     * On an empty list, get(-1) throws and the catch leaves the result null, so callers get null
     * instead of an exception.
     */
    public String getLastNewsId(){
        String lastNewsId = null;
        try {
            lastNewsId = datas.get(datas.size() - 1).id;
        }catch (Exception e){
        }

        return lastNewsId;
    }

    /**
     * Uses the holder's layout position rather than the position passed to onBindViewHolder.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The pos argument is not used; row data is looked up by the holder's layout position.
        int position = getRealPosition(holder);
        // The holder's class, not the view type, decides which fields are filled; the final branch
        // casts to NoneViewHolder and shows the no-collection hint.
        if(holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder)holder;
            viewHolder.newsItemTitleTextView.setText(datas.get(position).title);
            viewHolder.newsItemDateTextView.setText(datas.get(position).createtime);
            // Loads the short_cut image URL into the row's ImageView with the shared options,
            // using the adapter's Context.
            Glide.with(mContext)
                    .load(datas.get(position).short_cut)
                    .apply(options)
                    .into(viewHolder.newsItemImgView);
        } else if(holder instanceof ViewTextHolder){
            ViewTextHolder viewHolder = (ViewTextHolder)holder;
            viewHolder.newsItemTitleTextView.setText(datas.get(position).title);
            viewHolder.newsItemDateTextView.setText(datas.get(position).createtime);
        } else {
            NoneViewHolder viewHolder = (NoneViewHolder) holder;
            viewHolder.tv_no_data_hint.setText("暂无收藏");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        switch (viewType){
            case TYPE_NEWS_TEXT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_collect_text_item, parent, false);
                viewHolder = new ViewTextHolder(v);
                break;
            case TYPE_NEWS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_collect_item, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            // Reached only for view types other than 1 and 4.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_none, parent, false);
                viewHolder = new NoneViewHolder(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Appends to the end without clearing, then refreshes the whole list rather than just the
     * inserted range.
     */
    public void addData(List<QueryNewsResponseItemDTO> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    public class NoneViewHolder extends RecyclerView.ViewHolder {
        TextView tv_no_data_hint;
        public NoneViewHolder(View itemView) {
            super(itemView);
            tv_no_data_hint = (TextView) itemView.findViewById(R.id.tv_no_data_hint);
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        public TextView newsItemTitleTextView;
        public TextView newsItemDateTextView;
        public ImageView newsItemImgView;
        public ViewHolder(View itemView) {
            super(itemView);
            newsItemTitleTextView = (TextView) itemView.findViewById(R.id.newsItemTitleTextView);
            newsItemDateTextView = (TextView) itemView.findViewById(R.id.newsItemDateTextView);
            newsItemImgView = (ImageView) itemView.findViewById(R.id.newsItemImgView);
            // Reports the clicked row view and its holder position to mlistener.
            itemView.setOnClickListener(v -> mlistener.onItemClick(itemView, getPosition()));
        }
    }

    public final class ViewTextHolder extends RecyclerView.ViewHolder {
        public TextView newsItemTitleTextView;
        public TextView newsItemDateTextView;
        public ViewTextHolder(View itemView) {
            super(itemView);
            newsItemTitleTextView = (TextView) itemView.findViewById(R.id.newsItemTitleTextView);
            newsItemDateTextView = (TextView) itemView.findViewById(R.id.newsItemDateTextView);
            itemView.setOnClickListener(v -> mlistener.onItemClick(itemView, getPosition()));
        }
    }
}
