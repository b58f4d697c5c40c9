/*
 * Supplies ViewPager pages, one for each URL in the list; each page is a zoomable
 * SubsamplingScaleImageView with a progress view over it. RecyclePagerAdapter calls
 * onCreateViewHolder and onBindViewHolder, which forward to createHolder and bindHolder. Creation
 * sets up clicks and zoom limits once per holder. Binding starts ImageLoader.loadSubsampledImage,
 * whose callback fades the progress view.
 */
package com.teltavik.rtd.lngh.gestureimage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.teltavik.rtd.lngh.R;

import java.util.List;

public class PhotoPagerAdapter extends RecyclePagerAdapter<PhotoPagerAdapter.PhotoViewHolder>
{
    private Context context;
    private ViewPager viewPager;
    private ItemClickListener listener;
    /**
     * The caller's list is stored as it is; getCount and bindHolder index straight into it.
     */
    private List<String> urls;

    public interface ItemClickListener {

        void onItemClick();

        void onItemLongClick(View view);
    }

    /**
     * The click handlers read the listener field at click time, so a listener set later with
     * setItemClickListener still applies to holders built earlier.
     */
    public PhotoViewHolder createHolder(@NonNull ViewGroup container) {
        PhotoViewHolder holder = new PhotoViewHolder(container);

        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
                // Returning true consumes the long press, so no click is delivered for it as well.
                return true;
            }
        });

        // SubsamplingScaleImageView turns the 50 dpi minimum into its maximum zoom scale. A double
        // tap zooms to the scale that shows the image at 80 dpi.
        holder.imageView.setMinimumDpi(50);
        holder.imageView.setDoubleTapZoomDpi(80);

        return holder;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(@NonNull final PhotoViewHolder holder, int position) {
        RequestOptions modelOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(Target.SIZE_ORIGINAL)
                .dontTransform();

        String url = urls.get(position);
        // Let's show progress bar while actual image is loading
        holder.progressView.animate().alpha(1f);
        ImageLoader.loadSubsampledImage(url, holder.imageView, new ImageLoader.LoadCallback()
        {
            @Override
            public void onSuccess()
            {
                // Cancelling first stops the fade-in started at bind time before the fade-out
                // begins.
                holder.progressView.animate().cancel();
                holder.progressView.animate().alpha(0f);
                if (holder.loading) {
                    holder.loading = false;
                }
            }

            @Override
            public void onFailure()
            {
                // Only the progress view is hidden; the image view keeps whatever it showed
                // before.
                holder.progressView.animate().alpha(0f);
            }
        });
    }

    public PhotoPagerAdapter(ViewPager viewPager, List<String> urls, Context context) {
        this.viewPager = viewPager;
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder viewHolder, int position)
    {
        bindHolder(viewHolder, position);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup)
    {
        return createHolder(viewGroup);
    }

    /**
     * ViewHolder class that holds a link to itemView elements and some state variables
     */
    static class PhotoViewHolder extends RecyclePagerAdapter.ViewHolder
    {
        final View progressView;
        SubsamplingScaleImageView imageView;

        boolean loading;

        PhotoViewHolder(ViewGroup parent)
        {
            // Inflated without attaching; adding the item view to the container is left to the
            // pager adapter.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.demo_item_photo_full, parent, false));
            progressView = itemView.findViewById(R.id.photo_full_progress);
            imageView = itemView.findViewById(R.id.imageView);

        }
    }
}
