/*
 * Shows one assist-member application received in the "obj" extra and lets the user pass or reject
 * it with a verification code. Both buttons build a HelpVerifyRequestDTO with the session token,
 * the application id, the entered code and a state flag. The DTO is serialized to JSON and handed
 * to VerifyProvider. Task 399883 posts EventData(22223, "success") so the list screen reloads,
 * then closes this screen. Task 399884 shows the error and keeps the screen open for another try.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.VerifyProvider;
import com.teltavik.rtd.lngh.provider.model.HelpVerifyRequestDTO;
import com.teltavik.rtd.lngh.provider.model.QueryAssistMemberItemResponseDTO;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AssistMemberCerSubActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private VerifyProvider presenter;

    /**
     * Set only when the "obj" extra is present; both button handlers read its id.
     */
    private QueryAssistMemberItemResponseDTO member;

    private TextView idText;
    private TextView timeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView companyText;

    private EditText codeEdit;

    private Button btnPass;
    private Button btnNotPass;
    private InputMethodManager inputMethodManager;

    @Override
    public void onSuccess(int taskId, Object result) {
        switch (taskId) {
            case 399883: // verification submitted
                hideLoading();
                // The event is posted before finish so that the list screen, which is still
                // registered, queries again and drops or refreshes this entry.
                EventBus.getInstance().post(new EventData(22223, "success"));
                ToastUtil.showShort(this, getString(R.string.verify_assist_success));
                finish();
                break;
            case 399884: // verification submit failed
                hideLoading();
                // The screen stays open with the entered code kept, so the user can retry.
                ToastUtil.showShort(this, (String) result);
                break;

        }
    }

    @Override
    public void handleEvent(int taskId, Object result) {
        hideLoading();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verifying: //审核通过
                // An empty code is rejected with a toast before any loading indicator or request.
                if (codeEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_please_code));
                    return;
                }
                showLoading(getString(R.string.doingNetwork));
                // The request is sent only when isFastClick returns false.
                if (!NetworkUtils.isFastClick()) {

                    HelpVerifyRequestDTO params = new HelpVerifyRequestDTO();
                    params.token = AppSession.token;
                    params.help_verify_id = member.id;
                    params.v_code = codeEdit.getText().toString();
                    // State "0" marks a pass; the reject branch below is the same except that it
                    // sends "1".
                    params.state = "0";

                    // The DTO is serialized with toJSONString, and the provider receives only the
                    // JSON string.
                    presenter.submitHelpApply(com.alibaba.fastjson.JSON.toJSONString(params));
                }
                break;
            case R.id.btn_verifying_not: //审核不通过
                if (codeEdit.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_please_code));
                    return;
                }
                showLoading(getString(R.string.doingNetwork));
                if (!NetworkUtils.isFastClick()) {

                    HelpVerifyRequestDTO params = new HelpVerifyRequestDTO();
                    params.token = AppSession.token;
                    params.help_verify_id = member.id;
                    params.v_code = codeEdit.getText().toString();
                    params.state = "1";

                    presenter.submitHelpApply(com.alibaba.fastjson.JSON.toJSONString(params));
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_member_sub);
        new ActivityStyler(this).apply(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.mipmap.white_back);

        toolbarTitle.setText(getString(R.string.assist_member_detail));
        idText = (TextView) findViewById(R.id.tv_am_sub_id);
        timeText = (TextView) findViewById(R.id.tv_am_sub_time);
        nameText = (TextView) findViewById(R.id.tv_am_sub_name);
        phoneText = (TextView) findViewById(R.id.tv_am_sub_phone);
        companyText = (TextView) findViewById(R.id.tv_am_sub_company);

        codeEdit = (EditText) findViewById(R.id.verifyCodeEditText);
        btnPass = (Button) findViewById(R.id.btn_verifying);
        btnPass.setOnClickListener(this);
        btnNotPass = (Button) findViewById(R.id.btn_verifying_not);
        btnNotPass.setOnClickListener(this);

        // When the extra is absent, the detail views keep their layout defaults.
        if(null!=getIntent().getSerializableExtra("obj")){
            member = (QueryAssistMemberItemResponseDTO) getIntent().getSerializableExtra("obj");
            idText.setText(member.id);
            nameText.setText(member.name);
            phoneText.setText(member.phone_number);
            // The company field shows the SessionStore value, as in the list header, not a field
            // of the member.
            companyText.setText(SessionStore.getInstance().getOrgName());

            // time_line is parsed as yyyyMMddHHmmss, 14 digits with no separators, and shown as
            // yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss") ;
            SimpleDateFormat formatSDF= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
           try {
               Date stringToDate = sdf.parse(member.time_line) ;
               timeText.setText(formatSDF.format(stringToDate));
           }catch (ParseException e){
               e.printStackTrace();
           }
        }

        presenter = new VerifyProvider();
        // The callback is set here so that submit results from the buttons arrive in onSuccess.
        presenter.setListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
