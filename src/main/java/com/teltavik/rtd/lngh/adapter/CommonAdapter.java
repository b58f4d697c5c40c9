/*
 * Shows a list of strings in a ListView, one view_cell_common cell per string, reusing cells
 * through a ViewHolder stored as the view's tag.
 */
package com.teltavik.rtd.lngh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.util.CommonUtils;

import java.util.List;

/**
 * 共用cell适配器
 */
public class CommonAdapter extends BaseAdapter {

	public final class ViewHolder {
		public TextView commonCellTextView;
	}
	
	private List<String> mListData;
	private LayoutInflater mInflater;
	
	public CommonAdapter(Context context, List<String> listData) {
		this.mInflater = LayoutInflater.from(context);
		mListData = listData;
		
	}
	@Override
	public int getCount() {
		// A null list shows as an empty list.
		if (mListData == null) return 0;
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string, so callers read the text from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the cell's root in XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.view_cell_common, null);
			holder = new ViewHolder();
			
			try {
				holder.commonCellTextView = (TextView)convertView.findViewById(R.id. commonCellTextView);
				convertView.setTag(holder);
			} catch (NullPointerException e) {
				LogUtils.e(CommonUtils.stackTraceToString(e));
			} catch (Exception e) {
				LogUtils.e(CommonUtils.stackTraceToString(e));
			}
		} else {
			// Reused cells carry their holder in the tag, which skips findViewById.
			holder = (ViewHolder)convertView.getTag();
		}

		// Any failure while setting the text is logged and the cell is returned with its previous
		// text.
		try {
			holder.commonCellTextView.setText(mListData.get(position));
		} catch (Exception e) {
			LogUtils.e(CommonUtils.stackTraceToString(e));
		}
		return convertView;
	}

}
