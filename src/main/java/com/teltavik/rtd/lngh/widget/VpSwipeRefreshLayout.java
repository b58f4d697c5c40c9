/*
 * Lets a horizontally scrolling child, such as a ViewPager, keep a sideways drag instead of
 * SwipeRefreshLayout intercepting it. Each gesture is classified from its DOWN point. Once a move
 * goes past the touch slop and is more horizontal than vertical, interception is refused until UP
 * or CANCEL.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自定义条目拦截，处理scrollview嵌套viewpager滑动冲突的方法
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	private float downY, downX;
	private final int touchSlop;
	private boolean horizontalSwipe;

	public VpSwipeRefreshLayout(@NonNull Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VpSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The DOWN point is stored and the horizontal flag reset here, so each gesture is
				// judged from its own start.
				downY = ev.getY();
				downX = ev.getX();
				horizontalSwipe = false;
				intercepted = super.onInterceptTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!horizontalSwipe) {
					float curY = ev.getY();
					float curX = ev.getX();

					float dx = Math.abs(curX - downX);
					float dy = Math.abs(curY - downY);

					// For example, with a slop of 8 px, a move of dx 20 and dy 5 is marked
					// horizontal, while dx 6 and dy 2 is still undecided.
					if (dx > touchSlop && dx > dy) {
						horizontalSwipe = true;
						intercepted = false;
						break;
					}
				} else {
					intercepted = false;
					break;
				}
			// An undecided MOVE falls through to here and on to default, so SwipeRefreshLayout
			// still decides for vertical drags. UP and CANCEL reset the flag for the next gesture.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				horizontalSwipe = false;
			default:
				intercepted = super.onInterceptTouchEvent(ev);
				break;
		}
		return intercepted;
	}
}
