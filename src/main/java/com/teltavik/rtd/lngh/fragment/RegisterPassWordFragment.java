/*
 * Third and last registration page. It takes the CertificationInfo with the phone number from the
 * event bus, checks the typed password locally, and hands number and password to
 * RegisterPresenter. The presenter answers through the OrderView callbacks, of which only
 * onRegisterSubmitted and showMessage act here. Event-bus registration and presenter attachment
 * happen in onCreateView and are undone in onDestroyView.
 */
package com.teltavik.rtd.lngh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.contract.OrderContract;
import com.teltavik.rtd.lngh.entity.CertificationInfo;
import com.teltavik.rtd.lngh.presenter.RegisterPresenter;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util2.ToastUtil;

import java.util.regex.Pattern;

/**
 * 注册第三步: 设置密码. Submits the registration for the number of the CertificationInfo the phone
 * page posted. On success the session is set up by the presenter, and the host activity is told
 * with code 397825, which makes it query the user info and go on to verification.
 */
public class RegisterPassWordFragment extends V4BaseFragment implements OrderContract.OrderView {

    private EditText passwordEditText;
    private RegisterPresenter presenter;
    private CertificationInfo info;

    public RegisterPassWordFragment() {
    }

    public static RegisterPassWordFragment newInstance(String param1, String param2) {
        RegisterPassWordFragment fragment = new RegisterPassWordFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_password, container, false);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        view.findViewById(R.id.registerButton).setOnClickListener(this);
        presenter = new RegisterPresenter();
        presenter.attachView(this);
        EventBus.getInstance().register(this);
        return view;
    }

    /** The number being registered, posted by the phone page. */
    @Subscribe
    public void onCertification(CertificationInfo certificationInfo) {
        // Keeps the latest posted number; a later post replaces it.
        info = certificationInfo;
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.registerButton) {
            String password = passwordEditText.getText().toString();
            if ("".equals(password)) {
                ToastUtil.showShort(getActivity(), getString(R.string.pleaseInputYourPassword));
            } else if (!Pattern.matches("^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{8,}", password)) {
                ToastUtil.showShort(getActivity(), getString(R.string.passwordLengthMustAbove));
            } else {
                showLoading(getString(R.string.doingRegister));
                // info must have arrived through onCertification before this click, because its
                // phone is read here.
                presenter.submitRegister(info.phone, password);
            }
        }
    }

    @Override
    public void onRegisterSubmitted() {
        dismissLoading();
        ((ProviderCallback) getActivity()).onSuccess(397825, null);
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
    public void onRegisterSmsSent() {
    }

    @Override
    public void onRegisterCodeVerified() {
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        dismissLoading();
        presenter.onDestroy();
        super.onDestroyView();
    }
}
