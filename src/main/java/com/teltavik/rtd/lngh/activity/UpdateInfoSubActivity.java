/*
 * Shows a version-information screen: a toolbar with a back arrow and its own title view, above a
 * text view filled from the "info" string in the launching intent's extras, with the up arrow
 * closing the screen through onBackPressed.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.thirdparty.ui.window.ActivityStyler;
import com.teltavik.rtd.lngh.R;

/**
 * 系统更新-版本信息.
 */
public class UpdateInfoSubActivity extends BaseActivity {

	private Toolbar toolbar;
	private TextView toolbarTitle;
	private TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info_sub);
		new ActivityStyler(this).apply(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The built-in toolbar title is blanked so only the separate toolbar_title view, set
		// below, shows a heading.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbar.setNavigationIcon(R.mipmap.white_back);
		toolbarTitle.setText(getString(R.string.update_info));
		infoText = (TextView) findViewById(R.id.tv_update_info_sub);
		Bundle extras = getIntent().getExtras();
		// With no extras the text view keeps whatever text the layout gives it.
		if (null != extras) {
			String info = extras.getString("info");
			infoText.setText(info);
		}
	}

	@Override
	public void handleEvent(int key, Object data) {

	}

	@Override
	public void onSuccess(int key, Object data) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
