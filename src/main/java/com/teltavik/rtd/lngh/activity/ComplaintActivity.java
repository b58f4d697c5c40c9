/*
 * Lists complaint reasons from a string array and opens ComplaintDetailActivity when one is
 * tapped, passing the reason's position. The message id, share URL and title that this screen
 * received as extras are passed on unchanged. This screen finishes as soon as it starts the detail
 * screen, so going back from the detail does not return to this list.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.BaseReAdapter;
import com.teltavik.rtd.lngh.adapter.ComplaintAdapter;
import com.thirdparty.ui.window.ActivityStyler;

/**
 * 投诉
 */
public class ComplaintActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private String[] complaintTexts;
    //列表适配器
    private ComplaintAdapter complaintAdapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Intent detailIntent;
    private String msgId;
    private String shareUrl;
    private String title;

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        new ActivityStyler(this).apply(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置 toolbar左上角不显示标题
        toolbar.setTitle("");
        //将toolbar 设置为actionbar
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitle.setText(getString(R.string.complaint));

        // With no extras, the three fields stay null and are passed on as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msgId = bundle.getString("mid");
            shareUrl = bundle.getString("share_url");
            title = bundle.getString("title");
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The order of this array sets the positions that the detail screen later sends as the
        // complaint type.
        complaintTexts = getResources().getStringArray(R.array.ComplaintTextArray);
        complaintAdapter = new ComplaintAdapter(complaintTexts);
        //RecyclerView设置管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(complaintAdapter);

        complaintAdapter.setOnItemClickListener(new BaseReAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                detailIntent = new Intent(ComplaintActivity.this, ComplaintDetailActivity.class);
                detailIntent.putExtra("mid", msgId);
                detailIntent.putExtra("share_url", shareUrl);
                detailIntent.putExtra("title", title);
                // The position is sent as "index" and the detail screen submits it as the
                // complaint type; for example, the third row sends 2.
                detailIntent.putExtra("index", position);
                startActivity(detailIntent);
                // Finishing here takes the list off the back stack before the detail screen
                // appears.
                finish();

            }
        });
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
