/*
 * Collects a company, a name and a phone number for a member transfer and submits them through
 * VerifyProvider. The company field autocompletes from an Rx interval. After a three-second delay
 * it polls the text every two seconds and queries company names when the text has at least two
 * characters and differs from selectedCompany. The query reply fills the dropdown in onSuccess, and
 * submission replies arrive there as well. The polling subscription is captured in onSubscribe and
 * disposed in onDestroy.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.VerifyProvider;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryCompanyResponseDTO;
import com.teltavik.rtd.lngh.provider.model.SubmitFastVerifyTwoRequestDTO;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 成员转移认证
 */
public class TransferMemberCerActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText phoneInput;
    private AppCompatAutoCompleteTextView companyInput;
    private Button verifyButton;
    private Toolbar toolbar;
    private TextView titleView;

    private InputMethodManager inputMethodManager;
    private VerifyProvider verifyService;
    private ArrayAdapter<String> companyAdapter;

    /**
     * Handle of the polling subscription. It is set in onSubscribe and used by disposeSearchTimer.
     */
    private Disposable searchTimer;
    /**
     * Holds either the last queried text or the last picked suggestion, so each text is queried
     * once. For example, typing "ab" triggers a query and stores "ab"; later ticks skip it until
     * the text changes.
     */
    private String selectedCompany = "";
    /**
     * Rebuilt on each company reply. The item listener reads the picked name from it by position.
     */
    private ArrayList<String> companyNames;

    @Override
    public void onSuccess(int resultCode, Object payload) {
        switch (resultCode){
            case 399617:
                // The payload is cast to QueryCompanyResponseDTO. A null reply or a null list
                // leaves the current suggestions as they are.
                QueryCompanyResponseDTO queryCompanyResponseDTO= (QueryCompanyResponseDTO) payload;

                if (queryCompanyResponseDTO != null && queryCompanyResponseDTO.company_list != null) {
                    companyNames = new ArrayList<>();
                    for (QueryCompanyItemDTO item : queryCompanyResponseDTO.company_list) {
                        companyNames.add(item.name);
                    }
                    companyAdapter = new ArrayAdapter<String>(this, R.layout.item_list_company, companyNames);
                    companyInput.setAdapter(companyAdapter);
                    companyInput.showDropDown();
                    companyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Storing the picked name means the next tick sees matching text and
                            // sends no new query.
                            selectedCompany = (String) parent.getItemAtPosition(position);
                        }
                    });
                    companyAdapter.notifyDataSetChanged();
                }
                break;
            case 399879:
                hideLoading();
                ToastUtil.showShort(this,"提交成功");
                finish();
                break;
            // The payload is shown as the toast text, so for this code it must be a String.
            case 399880:
                hideLoading();
                ToastUtil.showShort(this, (String) payload);
                break;
        }
    }

    @Override
    public void handleEvent(int cmd, Object payload) {
        // Every event only hides the loading indicator.
        hideLoading();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere hides the keyboard through the phone field's window token, and the
        // event is then dispatched as usual.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Disposes the subscription only if it exists and is still live, so repeated calls do nothing.
     */
    public void disposeSearchTimer() {
        if (searchTimer != null && !searchTimer.isDisposed()) {
            searchTimer.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verifyTrans:
                // Fields are checked in the order company, name, phone. The first empty one shows
                // its hint and stops submission. Text made only of spaces has a non-zero length
                // and passes.
                if (companyInput.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.transCompanyInputHint));
                    return;
                }
                if (nameInput.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_name));
                    return;
                }
                if (phoneInput.getText().toString().length() == 0) {
                    ToastUtil.showLong(this, getString(R.string.verify_assist_phone));
                    return;
                }
                showLoading(getString(R.string.doingNetwork));
                // The request is sent only when the network is available; otherwise the
                // indicator goes and a network error shows.
                if (!NetworkUtils.isNetworkUnavailable()) {
                    // Carries the session token from AppSession and the raw field texts,
                    // serialised to JSON.
                    SubmitFastVerifyTwoRequestDTO dto = new SubmitFastVerifyTwoRequestDTO();
                    dto.token = AppSession.token;
                    dto.phone_number = phoneInput.getText().toString();
                    dto.name = nameInput.getText().toString();
                    dto.company_name = companyInput.getText().toString();
                    verifyService.submitHelpVerify(JSON.toJSONString(dto));
                } else {
                    hideLoading();
                    ToastUtil.showShort(this, getString(R.string.netError));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_member);
        new ActivityStyler(this).apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText(getString(R.string.verify_transfer));
        nameInput = (EditText) findViewById(R.id.et_verify_trans_name);
        phoneInput = (EditText) findViewById(R.id.et_verify_trans_phone);
        verifyButton = (Button) findViewById(R.id.btn_verifyTrans);
        verifyButton.setOnClickListener(this);
        verifyService = new VerifyProvider();
        verifyService.setListener(this);
        companyInput = (AppCompatAutoCompleteTextView) findViewById(R.id.assist_auto_complete_view);

        // 定时检查输入内容, 有变化时查询公司列表
        Observable.interval(3, 2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // Runs on each tick. The text must be non-empty, at least two characters long
                    // and different from selectedCompany. selectedCompany is updated before the
                    // query, so a slow reply does not cause a repeat query.
                    public void onTick(Long aLong) {
                        if (!TextUtils.isEmpty(companyInput.getText().toString()) && !selectedCompany.equals(companyInput.getText().toString())
                                && companyInput.getText().toString().length() >= 2) {
                            selectedCompany = companyInput.getText().toString();
                            verifyService.queryCompany(companyInput.getText().toString());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Forwards each tick count (0, 1, 2, and so on) to onTick, which ignores
                        // the value.
                        onTick(aLong);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        searchTimer = d;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so that no tick queries after the screen is gone.
        disposeSearchTimer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
