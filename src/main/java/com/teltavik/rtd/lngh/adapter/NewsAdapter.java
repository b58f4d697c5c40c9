/*
 * Feeds a ListView from two lists laid end to end, pinned items first and then paged news, with
 * getNewsItem mapping a position into whichever list holds it. Each row picks one of two layouts
 * from its title_type. getView fills the title and date, and for picture rows an image loaded with
 * Glide. setNews, addNews and setTop only change the lists, so the caller has to call
 * notifyDataSetChanged afterwards for the rows to update.
 */
package com.teltavik.rtd.lngh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseItemDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * News list rows: the pinned items (top) first, then the paged news. A title_type of "1" is a
 * text-only row; anything else shows the short_cut picture too.
 */
public class NewsAdapter extends BaseAdapter {

    private static final int TYPE_NEWS = 0;      // 图文
    private static final int TYPE_NEWS_TEXT = 1; // 纯文字

    private final Context context;
    private final List<QueryNewsResponseItemDTO> top = new ArrayList<>();
    private final List<QueryNewsResponseItemDTO> news = new ArrayList<>();
    private final RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.shape_all_glide_placeholder);

    public NewsAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the news (first page). */
    public void setNews(List<QueryNewsResponseItemDTO> items) {
        news.clear();
        news.addAll(items);
    }

    /** Appends a further page. */
    public void addNews(List<QueryNewsResponseItemDTO> items) {
        news.addAll(items);
    }

    /** Replaces the pinned items. */
    public void setTop(List<QueryNewsResponseItemDTO> items) {
        top.clear();
        top.addAll(items);
    }

    /** The row's item; throws IndexOutOfBoundsException outside the rows. */
    public QueryNewsResponseItemDTO getNewsItem(int position) {
        if (position < top.size()) {
            return top.get(position);
        }
        // Positions past the pinned items are shifted down by their count; with 2 pinned items,
        // position 3 is news.get(1).
        return news.get(position - top.size());
    }

    /** Id of the last paged item (the next page starts after it), or null when there is none. */
    public String getLastNewsId() {
        // Only the paged list counts here, so pinned items never move the paging cursor.
        return news.isEmpty() ? null : news.get(news.size() - 1).id;
    }

    @Override
    public int getCount() {
        return top.size() + news.size();
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the pinned items change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns, so ListView recycles each row
        // only into a view of its own layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "1".equals(getNewsItem(position).title_type) ? TYPE_NEWS_TEXT : TYPE_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QueryNewsResponseItemDTO item = getNewsItem(position);
        boolean textOnly = getItemViewType(position) == TYPE_NEWS_TEXT;
        // A recycled convertView already has the layout for this row's type, so only a null one is
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    textOnly ? R.layout.view_news_text_item : R.layout.view_news_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.newsItemTitleTextView)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.newsItemDateTextView)).setText(item.createtime);
        if (!textOnly) {
            ImageView image = (ImageView) convertView.findViewById(R.id.newsItemImgView);
            // An empty short_cut sets the placeholder explicitly instead of leaving whatever
            // picture the recycled view had.
            if (TextUtils.isEmpty(item.short_cut)) {
                image.setImageResource(R.drawable.shape_all_glide_placeholder);
            } else {
                Glide.with(context).load(item.short_cut).apply(options).into(image);
            }
        }
        return convertView;
    }
}
