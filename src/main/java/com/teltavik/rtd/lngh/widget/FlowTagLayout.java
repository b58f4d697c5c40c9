/*
 * Places children from left to right and starts a new row when the next child, margins included,
 * would pass the right padding edge. A child wider than a whole row still gets a row of its own.
 * Tag views come from a ListAdapter, and its observer rebuilds every child on each data change.
 * Clicks pass through onTagClick, which applies the checked mode and then reports positions.
 * Margin layout params are enforced so measuring and layout can cast them.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out an adapter's tag views in rows that wrap at the right edge. In mode 1 one tag and in mode 2 any number
 * of tags can be selected by tapping (a selected tag has the selected state); mode 0 selects nothing. Every change
 * is reported with the selected and unselected positions, both in ascending order.
 */
public class FlowTagLayout extends ViewGroup {

    private static final int FLOW_TAG_CHECKED_NONE = 0;
    private static final int FLOW_TAG_CHECKED_SINGLE = 1;
    private static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    /**
     * Defaults to none, so taps do nothing until setTagCheckedMode is called. Any value other than
     * 0 and 1 behaves like multi, because onTagClick tests only for those two.
     */
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    private OnTagSelectListener onTagSelectListener;

    /**
     * Registered only on the current adapter; setAdapter moves it, so an old adapter no longer
     * rebuilds this layout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }
    };

    public interface OnTagSelectListener {
        void onTagSelect(FlowTagLayout parent, List<Integer> selectedList, List<Integer> unselectedList);
    }

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // adapter must not be null: it is dereferenced here and again in reloadTags.
        adapter.registerDataSetObserver(observer);
        reloadTags();
    }

    public void setTagCheckedMode(int tagCheckedMode) {
        this.tagCheckedMode = tagCheckedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    private void reloadTags() {
        // Every child is dropped and inflated anew with no convertView, so views are never reused
        // between reloads and each one gets the click handler again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(this::onTagClick);
            addView(tag);
        }
    }

    private void onTagClick(View tag) {
        if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        // The new state is read before single mode clears every tag. Tapping the one selected tag
        // therefore leaves none selected, and tapping another moves the selection to it.
        boolean select = !tag.isSelected();
        if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
        tag.setSelected(select);
        if (onTagSelectListener != null) {
            List<Integer> selected = new ArrayList<>();
            List<Integer> unselected = new ArrayList<>();
            // Child indices are collected in order, so both lists are ascending and together cover
            // each child once; e.g. with tags 0 and 2 of 4 selected, selected is [0, 2] and
            // unselected is [1, 3].
            for (int i = 0; i < getChildCount(); i++) {
                (getChildAt(i).isSelected() ? selected : unselected).add(i);
            }
            onTagSelectListener.onTagSelect(this, selected, unselected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED spec its size is no limit, so rows never wrap while measuring.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Zero used width is passed, so each child is measured against the full parent spec,
            // not against the room left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wrap only when the row already holds a tag, so an oversized tag sits alone. E.g.
            // with maxWidth 300, a row at 200 and a next tag 120 wide: 320 > 300, so the row's
            // height is added and the tag starts a new row.
            if (!unbounded && rowWidth > 0 && rowWidth + w > maxWidth) {
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
            // The widest row, not the sum of all rows, sets the width, so wrap_content shrinks to
            // the longest row.
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // Adds the last row, which the loop never closes; with no children this adds 0.
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the view's own coordinates, since l and r are relative to the parent.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap test as in onMeasure, so rows break at the same children when the final
            // width equals the measured spec's size.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Margins offset the child inside its slot; w and h include them and only advance the
            // cursor and the row height.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children declared in XML get margin params, so the casts in onMeasure and onLayout hold.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through
        // generateLayoutParams(LayoutParams), so every child ends up with MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }
}
