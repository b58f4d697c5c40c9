/*
 * Runs a three-page registration flow in a ViewPager and collects phone, password and SMS code
 * before handing them to registerPresenter. The shared field currentPage tracks the visible page.
 * The action-bar back button, the hardware back key and event-bus tag 22228 all move it, and
 * stepping back from page 0 (or receiving -1) finishes the screen. A 60-second countdown driven by
 * countdownHandler locks the send-code button after each SMS request. onRegistered and code 397825
 * start a user-info query with this activity as listener; codes 463121, 463122 and 463124 then
 * lead to VerifyActivity through goToVerifyAndFinish, and 463123 leads to UserInfoConfirmActivity.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.fragment.RegisterPassWordFragment;
import com.teltavik.rtd.lngh.fragment.RegisterPhoneFragment;
import com.teltavik.rtd.lngh.fragment.RegisterVerifyFragment;
import com.teltavik.rtd.lngh.contract.OrderContract;
import com.teltavik.rtd.lngh.presenter.RegisterPresenter;
import com.teltavik.rtd.lngh.provider.SmsProvider;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.MyViewPager;
import com.teltavik.rtd.util2.ToastUtil;
import com.squareup.otto.Subscribe;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, OrderContract.OrderView {

    private MyViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Index of the visible pager page, 0 to 2, written before every setCurrentItem call in this
     * class so back navigation knows where it is; -1 arrives only as a close request from event
     * 22228.
     */
    private int currentPage;
    private RelativeLayout backButtonLayout;
    private RelativeLayout closeButtonLayout;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private RegisterPresenter registerPresenter;
    private Button sendCodeButton;
    private SmsProvider verifyCodeSender;
    /**
     * Seconds left before the send-code button unlocks: set to 60 on each send, lowered once per
     * handler tick, and forced to 0 by code 397570.
     */
    private int countdownSeconds;
    /**
     * Intent extra "flag", 0 when absent; only the value 10001 makes goToVerifyAndFinish attach
     * shareUrl and shareTitle to its event.
     */
    private int sourceType;

    private String shareUrl;
    private String shareTitle;
    /**发送注册成功事件并跳转到验证页面**/
    private void goToVerifyAndFinish() {
        // Detaches this activity from UserInfoProvider before it finishes, undoing the
        // setListener(this) made when the query started.
        UserInfoProvider.getInstance().setListener(null);
        EventData eventData;
        // Both branches post tag 820. Only sourceType 10001 sends "success" together with the
        // share URL and title; every other source sends "success_clip" with neither.
        if (sourceType == 10001) {
            eventData = new EventData(820, "success");
            eventData.setShare_url(shareUrl);
            eventData.setTitle(shareTitle);
        } else {
            eventData = new EventData(820, "success_clip");
        }
        EventBus.getInstance().post(eventData);
        // An exception from startActivity is swallowed, so finish() and the fade-out still run
        // even when VerifyActivity could not be opened.
        try{
            startActivity(new Intent(RegisterActivity.this, VerifyActivity.class));
        }catch (Exception e){

        }
        finish();
        overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
    }

    /**
     * The what value shared by the posting in onClick and the switch in handleMessage; being final
     * and constant-initialised, it can serve as a case label.
     */
    private final int countdownMessageWhat=0x01;

    /**
     * Created during construction on the main thread, so ticks run on the UI thread and may touch
     * sendCodeButton. Each tick reposts itself one second later until the count reaches 0.
     * Example: after a send sets 60, the first tick shows 59, and the sixtieth tick, about 60
     * seconds in, re-enables the button with the resend label.
     */
    private Handler countdownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case countdownMessageWhat:
                    countdownSeconds--;
                    if(countdownSeconds<=0){
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setText("重新发送");
                    }else{
                        sendCodeButton.setText(countdownSeconds+"");
                        countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 接收eventBus事件
     */
    @Subscribe
    public void receiveEvent(EventData eventData) {
        // Only tag 22228 is handled. Its content is cast to Integer: a page index to show, or -1
        // to close the screen.
        if (eventData != null) {
            int tag = eventData.getEventTag();
            switch (tag) {
                case 22228:
                    currentPage = (Integer) eventData.getContent();
                    if(currentPage==-1){
                        finish();
                    }else{
                        viewPager.setCurrentItem(currentPage, true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int code, Object obj) {

        switch (code) {
            // Only confirms the send with a toast; the countdown started in onClick keeps running.
            case 397569:
                ToastUtil.showShort(this, getString(R.string.sendSuccess));
                break;
            case 397570:
                // The pending tick is removed, so this label stays and a new send starts the only
                // chain.
                countdownSeconds=0;
                countdownHandler.removeMessages(countdownMessageWhat);
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.clickToSendVerifyCode));
                ToastUtil.showShort(this, (String) obj);
                break;
            // Ends the loading dialog and shows the String in obj, leaving the user on the current
            // page.
            case 397826:
                hideLoading();
                ToastUtil.showShort(this, (String) obj);
                break;
            case 463121:
                hideLoading();
                goToVerifyAndFinish();
                break;
            // Same as 463121, except that obj's message is toasted before leaving.
            case 463122:
                hideLoading();
                ToastUtil.showShort(this, (String) obj);
                goToVerifyAndFinish();
                break;
            // Opens the confirm screen instead of VerifyActivity; no event is posted to the bus on
            // this path.
            case 463123:
                hideLoading();
                UserInfoProvider.getInstance().setListener(null);
                startActivityForResult(new Intent(this, UserInfoConfirmActivity.class), 0);
                overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
                finish();
                break;
            // Handled exactly like 463121.
            case 463124:

                hideLoading();
                goToVerifyAndFinish();
                break;
            // Starts the same user-info query as onRegistered.
            case 397825:
                UserInfoProvider.getInstance().setListener(this);
                UserInfoProvider.getInstance().queryUserInfo();
                break;
        }
    }

    @Override
    public void showMessage(String msg, int code) {
        // Any presenter message ends the loading dialog begun by the register button, then shows
        // as a toast.
        hideLoading();
        ToastUtil.showShort(this, msg);
    }

    @Override
    public void handleEvent(int eventType, Object eventData) {
    }

    @Override
    public void onRegistered() {
        // Registers this activity before querying so the query's callbacks reach it; the exits in
        // onSuccess clear this again.
        UserInfoProvider.getInstance().setListener(this);
        UserInfoProvider.getInstance().queryUserInfo();
    }

    @Override
    public void onRegisterSmsSent() {

    }

    @Override
    public void onRegisterCodeVerified() {

    }

    @Override
    public void onRegisterSubmitted() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mirrors onKeyDown: steps one page back, or closes on the first page. Example: on
            // page 2 a press shows page 1; on page 0 it finishes.
            case R.id.actionBarBackButton:
                if (currentPage == 0) {
                    finish();
                } else {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, true);
                }
                break;
            case R.id.actionBarCloseButton:
                finish();
                break;
            case R.id.registerButton:
                // Checks run in order and stop at the first failure, so only one toast appears,
                // and registerPresenter.register runs only when all four pass.
                if ("".equals(phoneInput.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputYourPhoneNumber));
                } else if ("".equals(passwordInput.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputYourPassword));
                } else if (!java.util.regex.Pattern.matches("^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{8,}", passwordInput.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.passwordLengthMustAbove));
                } else if ("".equals(verifyCodeInput.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputVerifyCode));
                } else {
                    showLoading(getString(R.string.doingRegister));
                    registerPresenter.register(phoneInput.getText().toString(), passwordInput.getText().toString(), verifyCodeInput.getText().toString());
                }
                break;
            case R.id.sendVerifyCodeButton:
                if ("".equals(phoneInput.getText().toString())) {
                    ToastUtil.showShort(RegisterActivity.this, getString(R.string.pleaseInputYourPhoneNumber));
                } else {
                    // The button is disabled and the countdown started before sendSms is called,
                    // so a second tap during the 60 seconds cannot start a second tick chain.
                    sendCodeButton.setEnabled(false);
                    countdownSeconds=60;
                    sendCodeButton.setText(countdownSeconds+"");
                    countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);
                    verifyCodeSender.sendSms(phoneInput.getText().toString(), "0");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        setBackButtonEnabled(true);
        setTitle(getString(R.string.register));
        new ActivityStyler(this).apply(this);
        // LoginActivity hands on its share context (flag 10001, title, share_url).
        sourceType = getIntent().getIntExtra("flag", 0);
        shareTitle = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("share_url");
        backButtonLayout = findViewById(R.id.actionBarBackButton);
        closeButtonLayout = findViewById(R.id.actionBarCloseButton);
        backButtonLayout.setOnClickListener(this);
        closeButtonLayout.setOnClickListener(this);

        viewPager = (MyViewPager) findViewById(R.id.my_view_pager);
        fragments = new ArrayList<Fragment>();
        fragments.add(RegisterPhoneFragment.newInstance("", ""));
        fragments.add(RegisterVerifyFragment.newInstance("", ""));
        fragments.add(RegisterPassWordFragment.newInstance("", ""));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });// 设置viewpager缓冲页面
        // With three pages, a limit of 2 keeps all three fragments attached while paging back and
        // forth.
        viewPager.setOffscreenPageLimit(2);
        // Registered last, once the pager exists, because event 22228 calls
        // viewPager.setCurrentItem.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler stops updating the button once the activity is gone;
        // unregistering stops further bus events.
        countdownHandler.removeCallbacksAndMessages(null);
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default behaviour never closes the
        // screen from pages 1 or 2; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == 0) {
                finish();
            } else {
                currentPage--;
                viewPager.setCurrentItem(currentPage, true);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
