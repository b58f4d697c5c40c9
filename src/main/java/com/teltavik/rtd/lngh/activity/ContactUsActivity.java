/*
 * Shows a static contact page with four rows (web, WeChat, mail and service phone), each filled
 * with a label and a value from string resources. Every row uses the same row layout, so each
 * row's views are looked up inside its own RelativeLayout, not from the activity. The last row's
 * bottom divider is hidden, and the toolbar's up arrow acts as back.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.thirdparty.ui.window.ActivityStyler;

public class ContactUsActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * These keep references to the value text of each row; no click handling is attached to them
     * here.
     */
    private TextView webActionView, wxActionView, mailActionView, telActionView;

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        new ActivityStyler(this).apply(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置 toolbar左上角不显示标题
        toolbar.setTitle("");
        //将toolbar 设置为actionbar
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitle.setText(getString(R.string.contactUs));

        RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        ((TextView) webLayout.findViewById(R.id.tv_name)).setText(getString(R.string.contact_us_web));
        webActionView = (TextView) webLayout.findViewById(R.id.tv_action);
        webActionView.setText(getString(R.string.tv_contact_us_web));

        RelativeLayout wxLayout = (RelativeLayout) findViewById(R.id.rl_wx);
        ((TextView) wxLayout.findViewById(R.id.tv_name)).setText(getString(R.string.contact_us_wx));
        wxActionView = (TextView) wxLayout.findViewById(R.id.tv_action);
        wxActionView.setText(getString(R.string.tv_contact_us_wx));

        RelativeLayout mailLayout = (RelativeLayout) findViewById(R.id.rl_mail);
        ((TextView) mailLayout.findViewById(R.id.tv_name)).setText(getString(R.string.contact_us_mail));
        mailActionView = (TextView) mailLayout.findViewById(R.id.tv_action);
        mailActionView.setText(getString(R.string.tv_contact_us_mail));

        RelativeLayout telLayout = (RelativeLayout) findViewById(R.id.rl_service_tel);
        ((TextView) telLayout.findViewById(R.id.tv_name)).setText(getString(R.string.contact_us_tel));
        telActionView = (TextView) telLayout.findViewById(R.id.tv_action);
        telActionView.setText(getString(R.string.tv_contact_us_tel));
        // Only the phone row, which is last, loses its bottom divider, so no line is drawn below
        // the list.
        telLayout.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts the same as the back key.
            case android.R.id.home:
              onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }
}
