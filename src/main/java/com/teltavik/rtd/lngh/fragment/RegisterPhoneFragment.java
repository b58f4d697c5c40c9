/*
 * First registration page: it takes the typed phone number and asks RegisterPresenter to apply for
 * registration. On the presenter's onRegisterSmsSent callback it broadcasts the number and a page
 * change over the event bus. Errors come back through showMessage as a toast, and the other
 * OrderView callbacks are left empty here.
 */
package com.teltavik.rtd.lngh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.contract.OrderContract;
import com.teltavik.rtd.lngh.entity.CertificationInfo;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.presenter.RegisterPresenter;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util2.ToastUtil;

/**
 * 注册第一步: 输入手机号. Applies for registration (the server sends an SMS code to the number);
 * on success it posts the number as a CertificationInfo for the next pages and moves the pager
 * to page 1 (tag 22228).
 */
public class RegisterPhoneFragment extends V4BaseFragment implements OrderContract.OrderView {

    private EditText phoneEditText;
    private RegisterPresenter presenter;
    /** The number the pending application was sent for. */
    private String phoneNumber;

    public RegisterPhoneFragment() {
    }

    public static RegisterPhoneFragment newInstance(String param1, String param2) {
        RegisterPhoneFragment fragment = new RegisterPhoneFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_phone, container, false);
        phoneEditText = (EditText) view.findViewById(R.id.phoneNumberEditText);
        view.findViewById(R.id.sendVerifyCodeButton).setOnClickListener(this);
        presenter = new RegisterPresenter();
        presenter.attachView(this);
        return view;
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.sendVerifyCodeButton) {
            // Saved in a field so the success callback posts the number that was applied for, not
            // whatever the field holds by then.
            phoneNumber = phoneEditText.getText().toString();
            // Only an empty number is refused here; any other text goes to the server as typed.
            if ("".equals(phoneNumber)) {
                ToastUtil.showShort(getActivity(), getString(R.string.pleaseInputYourPhoneNumber));
                return;
            }
            showLoading(getString(R.string.doingNetwork));
            presenter.applyRegister(phoneNumber);
        }
    }

    @Override
    public void onRegisterSmsSent() {
        dismissLoading();
        CertificationInfo info = new CertificationInfo();
        // The number is posted before the page change, so subscribers have it when the pager
        // moves.
        info.phone = phoneNumber;
        EventBus.getInstance().post(info);
        EventBus.getInstance().post(new EventData(22228, 1));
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
    public void onRegisterCodeVerified() {
    }

    @Override
    public void onRegisterSubmitted() {
    }

    @Override
    public void onDestroyView() {
        // Closes any loading still shown and detaches the presenter. This page never registers on
        // the event bus, so there is nothing to unregister.
        dismissLoading();
        presenter.onDestroy();
        super.onDestroyView();
    }
}
