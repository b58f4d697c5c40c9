/*
 * Second registration page: the CertificationInfo from the event bus fills in the number, clears
 * the code field and starts a 60-second countdown that keeps the resend button disabled. The next
 * button sends number and code to RegisterPresenter. onRegisterCodeVerified stores the code in the
 * same CertificationInfo and asks the pager for page 2. startCountdown and the handler share
 * countdownSeconds and resendButton, and onDestroyView removes any pending ticks.
 */
package com.teltavik.rtd.lngh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.contract.OrderContract;
import com.teltavik.rtd.lngh.entity.CertificationInfo;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.presenter.RegisterPresenter;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util2.ToastUtil;

/**
 * 注册第二步: 输入短信验证码. Gets the number from the CertificationInfo the phone page posts;
 * the code is checked with the server, and on success the pager moves to page 2 (tag 22228).
 * The resend button applies again after a 60 second countdown.
 */
public class RegisterVerifyFragment extends V4BaseFragment implements OrderContract.OrderView {

    private static final int TICK = 1;

    private TextView phoneTextView;
    private EditText verifyCodeEditText;
    private Button resendButton;
    private RegisterPresenter presenter;
    private CertificationInfo info;
    /**
     * The code last submitted, kept so that onRegisterCodeVerified stores the code that was
     * checked.
     */
    private String code;
    /**
     * Seconds left before resend is enabled again; it stays above 0 only while the countdown runs.
     */
    private int countdownSeconds;

    /** Ticks once a second while the countdown runs, writing the seconds left on the button. */
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TICK) {
                countdownSeconds--;
                // The button shows 60 at the start, the 59th tick shows 1, and the 60th tick
                // reaches 0, so the button comes back 60 seconds after startCountdown.
                if (countdownSeconds <= 0) {
                    resendButton.setEnabled(true);
                    resendButton.setText(getString(R.string.resendVerifyCode));
                } else {
                    resendButton.setText(String.valueOf(countdownSeconds));
                    // Each tick schedules the next, so the chain stops by itself once the count
                    // reaches 0.
                    sendEmptyMessageDelayed(TICK, 1000);
                }
            }
        }
    };

    public RegisterVerifyFragment() {
    }

    public static RegisterVerifyFragment newInstance(String param1, String param2) {
        RegisterVerifyFragment fragment = new RegisterVerifyFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_verify, container, false);
        phoneTextView = (TextView) view.findViewById(R.id.tv_register_phone);
        resendButton = (Button) view.findViewById(R.id.resendCodeButton);
        resendButton.setOnClickListener(this);
        verifyCodeEditText = (EditText) view.findViewById(R.id.verifyCodeEditText);
        view.findViewById(R.id.btn_register_next).setOnClickListener(this);
        presenter = new RegisterPresenter();
        presenter.attachView(this);
        EventBus.getInstance().register(this);
        return view;
    }

    /** A number was applied for on the phone page: a code is on its way to it. */
    @Subscribe
    public void onCertification(CertificationInfo certificationInfo) {
        info = certificationInfo;
        // Each new number resets the page: the old code is cleared and a fresh countdown starts,
        // since a post means a code was just requested.
        phoneTextView.setText(getString(R.string.verifyCodeSentTo, info.phone));
        verifyCodeEditText.setText("");
        startCountdown();
    }

    private void startCountdown() {
        // Removing a pending tick first keeps a restart from running two chains, which would count
        // down twice as fast.
        countdownHandler.removeMessages(TICK);
        resendButton.setEnabled(false);
        countdownSeconds = 60;
        resendButton.setText(String.valueOf(countdownSeconds));
        countdownHandler.sendEmptyMessageDelayed(TICK, 1000);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_next:
                code = verifyCodeEditText.getText().toString();
                if ("".equals(code)) {
                    ToastUtil.showShort(getActivity(), getString(R.string.pleaseInputVerifyCode));
                    return;
                }
                showLoading(getString(R.string.doingNetwork));
                // Reading info.phone requires onCertification to have run first.
                presenter.verifyRegister(info.phone, code);
                break;
            case R.id.resendCodeButton:
                // The countdown restarts before the request, with no loading dialog; the reply
                // only shows a toast, through onRegisterSmsSent or showMessage.
                startCountdown();
                presenter.applyRegister(info.phone);
                break;
        }
    }

    @Override
    public void onRegisterSmsSent() {
        ToastUtil.showShort(getActivity(), getString(R.string.sendSuccess));
    }

    @Override
    public void onRegisterCodeVerified() {
        dismissLoading();
        info.code = code;
        EventBus.getInstance().post(new EventData(22228, 2));
    }

    @Override
    public void showMessage(String msg, int type) {
        dismissLoading();
        ToastUtil.showShort(getActivity(), msg);
    }

    @Override
    public void onRegistered() {
    }

    @Override
    public void onRegisterSubmitted() {
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        // Drops pending ticks so the handler no longer updates the button of the destroyed view.
        countdownHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        presenter.onDestroy();
        super.onDestroyView();
    }
}
