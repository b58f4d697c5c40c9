/*
 * Shows a list of views one at a time in a ViewFlipper, cycling every five seconds with the
 * marquee in/out animations. Each child reports taps through ItemClickListener with its index.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.teltavik.rtd.lngh.R;

import java.util.List;

public class UPMarqueeView extends ViewFlipper {

	private Context context;
	private ItemClickListener itemClickListener;

	private boolean customDuration = false;
	private int flipInterval = 5 * 1000;
	private int animationDuration = 500;

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		this.context = context;
		this.setFlipInterval(flipInterval);
		// The in and out animations keep the duration from their resource unless customDuration is
		// true, in which case animationDuration (500 ms) replaces it.
		Animation in = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
		if (customDuration)
			in.setDuration(animationDuration);
		this.setInAnimation(in);
		Animation out = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
		if (customDuration)
			out.setDuration(animationDuration);
		this.setOutAnimation(out);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	// 设置循环滚动的View数组
	public void setViews(final List<View> views) {
		// A null or empty list returns early, so the current children and flipping are left as
		// they were.
		if (views == null || views.size() == 0)
			return;
		this.removeAllViews();
		for (int i = 0; i < views.size(); i++) {

			// Each listener captures its own index, so a tap on the third view reports position 2.
			final int position = i;
			views.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onItemClick(position, views.get(position));
				}
			});

			// A view can have only one parent, and addView would throw if it still had one. Note
			// that this clears every child of the old parent, not just this view.
			ViewGroup parent = (ViewGroup) views.get(i).getParent();
			if (parent != null)
				parent.removeAllViews();
			this.addView(views.get(i));
		}
		this.startFlipping();
	}

	public interface ItemClickListener {
		public void onItemClick(int position, View view);
	}
}
