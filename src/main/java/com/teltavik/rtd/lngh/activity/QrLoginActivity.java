/*
 * Confirms a login on another client from a scanned code. The launching intent carries the scanned
 * text under "qr_login_str", which is parsed as JSON into QrResultBean. Pressing login sends its
 * clientIdentification through the presenter. On success, the form is swapped for a confirmation
 * view and the screen closes itself two seconds later. Failures show the message as a toast.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.util2.ToastUtil;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.contract.LoginContract;
import com.teltavik.rtd.lngh.entity.QrResultBean;
import com.teltavik.rtd.lngh.presenter.LoginPresenterImpl;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.thirdparty.ui.window.ActivityStyler;

/**
 * 二维码扫描登录Activity
 */
public class QrLoginActivity extends BaseActivity implements LoginContract.LoginView{

    @Override
    public void onSuccess(int event, Object params) {

    }

    private LoginPresenterImpl qrLoginPresenter;

    private Toolbar toolbar;
    private TextView titleView;

    private TextView resultText;
    private Button loginButton;
    private Button cancelButton;
    private LinearLayout formLayout;
    private LinearLayout confirmLayout;

    /**
     * Created only in onLoginSuccess, so it stays null unless a login succeeds. onDestroy checks
     * for that.
     */
    private Handler handler;
    private Runnable finishRunnable;

    @Override
    public void showMessage(String message, int requestType) {
        // Empty or null messages are skipped, so a failure without text shows nothing.
        if (!TextUtils.isEmpty(message)){
            ToastUtil.showLong(this, message);
        }
    }

    @Override
    public void handleEvent(int event, Object params) {

    }

    @Override
    public void onLoginSuccess() {
        titleView.setText(R.string.qr_scan_success);
        formLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
        // 2秒后自动关闭界面
        handler = new Handler();
        // finishRunnable is assigned at the end of onCreate, before any button can be pressed, so
        // it is set by the time this runs.
        handler.postDelayed(finishRunnable, 2000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_login);
        new ActivityStyler(this).apply(this);

        resultText = findViewById(R.id.tv_result);
        loginButton = findViewById(R.id.btn_qr_login);
        cancelButton = findViewById(R.id.btn_qr_c_login);
        formLayout = findViewById(R.id.ll_scan_form);
        confirmLayout = findViewById(R.id.ll_scan_confirm);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText("扫描二维码登录");

        // Without a session, the activity opens the login page and closes before the presenter
        // exists, which is why onDestroy checks the presenter for null.
        if (!SessionStore.getInstance().isLoggedIn()) {
            ToastUtil.showLong(this, getString(R.string.pleaseLogin));
            openLoginPage();
            finish();
            return;
        }

        qrLoginPresenter = new LoginPresenterImpl();
        qrLoginPresenter.attachView(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, the login button gets no listener and pressing it does nothing.
        if (bundle != null) {
            String qrCodeString = bundle.getString("qr_login_str");
            // Parsed once here; the final local is captured by the click listener and read on each
            // press.
            final QrResultBean qrResult = JSON.parseObject(qrCodeString, QrResultBean.class);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrLoginPresenter.submitQrCode(qrResult.clientIdentification);
                }
            });
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrLoginPresenter != null) {
            qrLoginPresenter.onDestroy();
        }
        if (handler != null) {
            // Removing the pending finish keeps it from running after the activity is gone when
            // the user leaves within the two seconds.
            handler.removeCallbacks(finishRunnable);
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
