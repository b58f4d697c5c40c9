/*
 * Shows scanned text under a toolbar with a back arrow. The text comes from the intent extra
 * "page_url" and is only displayed, never opened or loaded. Without extras, the text view keeps
 * whatever its layout gives it. The back arrow in the toolbar calls onBackPressed.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.thirdparty.ui.window.ActivityStyler;

/**
 * 二维码扫描结果页
 */
public class QrResultActivity extends BaseActivity {

    @Override
    public void onSuccess(int event, Object params) {

    }

    private Toolbar toolbar;
    private TextView titleView;

    private TextView resultText;


    @Override
    public void handleEvent(int event, Object params) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_result);
        new ActivityStyler(this).apply(this);

        resultText = findViewById(R.id.tv_result);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        // The toolbar's own title is blanked above; this separate text view shows the visible
        // title.
        titleView.setText("扫描结果");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only placed in the text view; nothing else reads it.
            String resultStr = bundle.getString("page_url");
            resultText.setText(resultStr);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 导航返回按钮事件处理
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
