/*
 * Shows a full-screen popup with a permission title, an explanation and two buttons, refuse and
 * allow, inflated from the popupview_auth layout. Set the texts with the two setters before
 * calling show(), because bindViews copies them into the views only while it inflates. Both
 * buttons report to the one listener given to the constructor, which must tell them apart by view
 * id. show() casts the context to Activity to find the window it attaches to.
 */
package com.teltavik.rtd.lngh.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;

/**
 * 权限访问Popup
 * 
 */
public class AuthPopupWindow {

	/**
	 * A new popup replaces this one on every show(), so dismiss() closes only the latest popup.
	 */
	PopupWindow popupWindow;
	protected View.OnClickListener listener;
	protected Context context;
	protected View view;

	private String permissionText;
	private String requestInfo;

	private TextView permissionTitleView;
	private TextView requestInfoView;
	private TextView refuseButton;
	private TextView allowButton;

	public AuthPopupWindow(Context context, View.OnClickListener listener){
		this.context = context;
		this.listener = listener;
	}

	void bindViews() {
		// 获取view
		view = LayoutInflater.from(context).inflate(R.layout.popupview_auth, null);
		permissionTitleView = (TextView) view.findViewById(R.id.tv_request_permission);
		requestInfoView = (TextView) view.findViewById(R.id.tv_request_info);
		refuseButton = (TextView) view.findViewById(R.id.tv_refuse);
		allowButton = (TextView) view.findViewById(R.id.tv_allow);
		refuseButton.setOnClickListener(listener);
		allowButton.setOnClickListener(listener);

		permissionTitleView.setText(permissionText);
		requestInfoView.setText(requestInfo);
	}

	public void setPermissionText(String permissionText){
		this.permissionText = permissionText;
	}

	public void show() {
		bindViews();
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Needs an Activity context; any other Context fails this cast.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void setRequestInfo(String info) {
		requestInfo = info;
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
