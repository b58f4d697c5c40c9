/*
 * Login screen: it checks that phone and password are filled in, hands them to a presenter, and on
 * login success queries user info through the shared provider. Any of four user-info result codes
 * hides progress, posts a tag-10001 event on the app bus and closes the screen. When opened with
 * flag 10001, that event also carries the share title and URL it was given. It also opens register
 * or forgot-password in its place, and closes itself when the bus delivers tag 820 with content
 * "success". The bus, provider and presenter links are released in onDestroy.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.contract.LoginContract;
import com.teltavik.rtd.lngh.presenter.LoginPresenterImpl;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util2.ToastUtil;
import com.squareup.otto.Subscribe;
import com.thirdparty.ui.window.ActivityStyler;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {
    /**
     * 手机号输入框
     */
    private EditText phoneEditText;
    /**
     * 密码输入框
     */
    private EditText passwordEditText;
    /**
     * 来源标识：为10001时携带分享标题和地址
     */
    private int loginFlag;
    /**
     * Both come from the opening intent and are forwarded only when loginFlag is 10001.
     */
    private String shareUrl;
    private String shareTitle;

    private LoginPresenterImpl loginPresenter;

    @Subscribe
    public void onRegisterSuccess(EventData event) {
        // Only tag 820 with content "success" closes this screen. Other bus events are ignored.
        if (event != null && event.getEventTag() == 820) {
            if (event.getContent().equals("success")) {
                finish();
                overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_null);
            }
        }
    }

    @Override
    public void onSuccess(int event, Object object) {
        switch (event) {
            // This provider path does the same as onLoginSuccess. Progress stays visible until a
            // user-info code arrives.
            case 397313:
                // 登录成功,获取用户信息
                UserInfoProvider.getInstance().setListener(this);
                UserInfoProvider.getInstance().queryUserInfo();
                break;
            case 397314:
                hideLoading();
                ToastUtil.showShort(this, (String) object);
                break;
            // All four user-info codes are handled the same way. Both branches post tag 10001, and
            // only the content ("success" versus "success_clip") and the share data differ.
            case 463121:
            case 463122:
            case 463123:
            case 463124:
                hideLoading();
                if (loginFlag == 10001) {
                    EventData eventData1 = new EventData(10001, "success");
                    eventData1.setShare_url(shareUrl);
                    eventData1.setTitle(shareTitle);
                    EventBus.getInstance().post(eventData1);
                } else {
                    EventData eventData1 = new EventData(10001, "success_clip");
                    EventBus.getInstance().post(eventData1);
                }
                finish();
                overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String message, int what) {
        hideLoading();
        ToastUtil.showLong(this, message);
    }

    @Override
    public void handleEvent(int event, Object object) {

    }

    /**
     * Progress from the login tap is left showing and is cleared when onSuccess receives a
     * user-info code.
     */
    @Override
    public void onLoginSuccess() {
        // 登录成功,获取用户信息
        UserInfoProvider.getInstance().setListener(this);
        UserInfoProvider.getInstance().queryUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击注册按钮
            case R.id.registerButton:
                Intent intent = new Intent(this, RegisterActivity.class);
                // The same keys that onCreate reads here are forwarded, so the register screen
                // gets the share context only in the 10001 case.
                if (loginFlag == 10001) {
                    //传递标识
                    intent.putExtra("flag", 10001);
                    //传递主题和标题
                    intent.putExtra("title", shareTitle);
                    //传递地址
                    intent.putExtra("share_url", shareUrl);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
                // 进入注册页面后关闭当前Activity
                finish();
                break;
            // 点击登录按钮
            case R.id.loginButton:
                // Only zero length is rejected, so whitespace-only input is still sent to the
                // presenter.
                if (phoneEditText.getText().toString().length() == 0) {
                    // 没有输入手机号
                    ToastUtil.showShort(this, getString(R.string.pleaseInputYourPhoneNumber));
                    return;
                }
                if (passwordEditText.getText().toString().length() == 0) {
                    // 没有输入密码
                    ToastUtil.showShort(this, getString(R.string.pleaseInputYourPassword));
                    return;
                }
                showLoading(getString(R.string.doingLogin));
                // 调用presenter
                // 去登录
                loginPresenter.login(phoneEditText.getText().toString(), passwordEditText.getText().toString());
                break;

            // 点击忘记密码按钮
            case R.id.forgotPasswordButton:
                // No extras are passed, so the flag and share data are dropped on this path.
                Intent forgotPwIntent = new Intent(this, ForgotPwActivity.class);
                startActivity(forgotPwIntent);
                overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new ActivityStyler(this).apply(this);
        setBackButtonEnabled(true);
        setTitle(getString(R.string.login));
        phoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        findViewById(R.id.registerButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        findViewById(R.id.forgotPasswordButton).setOnClickListener(this);
        // Pre-fills the phone field with the stored account id.
        phoneEditText.setText(SessionStore.getInstance().getAccountId());
        loginPresenter = new LoginPresenterImpl();
        loginPresenter.attachView(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, loginFlag keeps its default 0, so the plain "success_clip" branch and
        // the plain register intent are used. Bundle.getInt also returns 0 when "flag" is absent.
        if (bundle != null) {
            loginFlag = bundle.getInt("flag");
            shareUrl = bundle.getString("share_url");
            shareTitle = bundle.getString("title");
        }
        EventBus.getInstance().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the bus registration from onCreate and the provider listener set on login
        // success.
        EventBus.getInstance().unregister(this);
        UserInfoProvider.getInstance().detachListener();
        loginPresenter.onDestroy();
    }
}
