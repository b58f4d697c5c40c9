/*
 * Lets the user write a complaint about a message and submits it through ComplaintPresenterImpl,
 * which reports back through showComplaintStatus or showMessage. The message id, share URL, title
 * and chosen reason index come as extras from ComplaintActivity, and the index becomes the
 * complaint type. The presenter is attached at the end of onCreate and detached in onDestroy,
 * which brackets the screen's lifetime. A counter under the input shows the length of the trimmed
 * text.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.ComplaintForm;
import com.teltavik.rtd.lngh.contract.ComplaintContract;
import com.teltavik.rtd.lngh.presenter.ComplaintPresenterImpl;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.thirdparty.ui.window.ActivityStyler;

/**
 * 投诉详情界面
 */

public class ComplaintDetailActivity extends BaseActivity implements View.OnClickListener,
        ComplaintContract.ComplaintView {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView complaintTitleView, editCountView;
    private EditText feedbackEdit;
    private Button submitButton;
    private ComplaintPresenterImpl complaintPresenter;
    private String shareUrl;
    private String title;
    /**
     * The position of the reason tapped on the previous list; it stays 0 if no extras arrived.
     */
    private int complaintType;
    private String msgId;

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void showComplaintStatus(String code) {
        hideLoading();
        if (!TextUtils.isEmpty(code) && code.equals("0")) {
            Toast.makeText(this, "投诉成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "投诉失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showMessage(String msg, int refreshType) {
        hideLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback_submit:
                if (!NetworkUtils.isNetworkUnavailable()) {
                    // This checks the raw text, so spaces alone count as content.
                    if (TextUtils.isEmpty(feedbackEdit.getText().toString())) {
                        Toast.makeText(this, "投诉内容不得为空", Toast.LENGTH_SHORT).show();
                    } else {
                        showLoading(getString(R.string.doingFeedback));
                        ComplaintForm complaintForm = new ComplaintForm();
                        // The reason index is sent as a string; for example, position 2 becomes
                        // "2".
                        complaintForm.com_type = String.valueOf(complaintType);
                        complaintForm.desc = feedbackEdit.getText().toString();
                        complaintForm.msg_id = msgId;
                        complaintForm.url = shareUrl;

                        // fastjson turns the form into a JSON string before it goes to the
                        // presenter. The loading indicator shown above is hidden by whichever
                        // callback comes back.
                        complaintPresenter.submitComplaint(JSON.toJSONString(complaintForm));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail);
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

        complaintTitleView = (TextView) findViewById(R.id.tv_complaint_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msgId = bundle.getString("mid");
            shareUrl = bundle.getString("share_url");
            title = bundle.getString("title");
            complaintType = bundle.getInt("index");
        }
        // If no extras arrived, title is null and the view shows nothing.
        complaintTitleView.setText(title);

        editCountView = (TextView) findViewById(R.id.tv_edit_count);
        feedbackEdit = (EditText) findViewById(R.id.et_feedback_info);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        submitButton.setOnClickListener(this);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-reads and trims the whole field instead of using the changed range, so "  ab
                // " shows "2/200". The 200 is only displayed and is not enforced here.
                String s = feedbackEdit.getText().toString().trim();
                editCountView.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        complaintPresenter = new ComplaintPresenterImpl();
        complaintPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the attachView call in onCreate.
        complaintPresenter.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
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
