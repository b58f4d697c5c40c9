package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.SendCircleProvider;
import com.teltavik.rtd.lngh.provider.model.SendCircleLinkDTO;
import com.teltavik.rtd.lngh.provider.model.SendCircleRequestDTO;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

/**
 * Posts a web page link (extras "title" and "share_url", from WebPageActivity's share dialog) to
 * the union circle, with an optional text of the user's.
 */
public class SendCircleActivity extends BaseActivity {
    /** Post type sent for a link attachment (guess: the protocol does not name its type values). */
    private static final String TYPE_LINK = "4";

    private String title;
    private String shareUrl;
    private EditText textEdit;
    private SendCircleProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle);
        new ActivityStyler(this).apply(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.send_circle_title);

        title = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("share_url");
        ((TextView) findViewById(R.id.tv_send_circle_link_title)).setText(title);
        ((TextView) findViewById(R.id.tv_send_circle_link_url)).setText(shareUrl);
        textEdit = (EditText) findViewById(R.id.et_send_circle_text);
        findViewById(R.id.btn_send_circle).setOnClickListener(v -> send());

        provider = new SendCircleProvider();
        provider.setListener(this);
    }

    private void send() {
        SendCircleLinkDTO link = new SendCircleLinkDTO();
        link.webpage_url = shareUrl;
        link.title = title;
        SendCircleRequestDTO request = new SendCircleRequestDTO();
        request.token = AppSession.token;
        request.type = TYPE_LINK;
        request.content = JSON.toJSONString(link);
        request.msg_text = textEdit.getText().toString();
        showLoading(getString(R.string.doingNetwork));
        provider.sendCircle(JSON.toJSONString(request));
    }

    @Override
    public void onSuccess(int msgType, Object oData) {
        switch (msgType) {
            case 398945:
                hideLoading();
                ToastUtil.showShort(this, getString(R.string.send_circle_success));
                finish();
                break;
            case 398946:
                hideLoading();
                ToastUtil.showShort(this, (String) oData);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int eventType, Object eventData) {
        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        provider.detachListener();
        super.onDestroy();
    }
}
