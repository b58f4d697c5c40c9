/*
 * Shows the signed-in user's name, account id and organisation from SessionStore so the user can
 * confirm them. Pressing the confirm button shows a loading indicator and calls
 * UserInfoProvider.confirmUserInfo. The provider reports back through onSuccess, because this
 * activity registers itself as the provider's listener in onCreate. One key ends the screen with
 * RESULT_OK, and another shows the returned error message.
 */
package com.teltavik.rtd.lngh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util2.ToastUtil;

public class UserInfoConfirmActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_user_info);

        setBackButtonEnabled(true);

        // Registers this screen so the provider's replies arrive in onSuccess, which clears the
        // loading indicator that onClick shows.
        UserInfoProvider.getInstance().setListener(this);

        TextView userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        // The account id is the phone number.
        userNameTextView.setText(SessionStore.getInstance().getUserName());
        TextView phoneNumberTextView = (TextView) findViewById(R.id.phoneNumberTextView);
        phoneNumberTextView.setText(SessionStore.getInstance().getAccountId());
        TextView orgNameTextView = (TextView) findViewById(R.id.orgNameTextView);
        orgNameTextView.setText(SessionStore.getInstance().getOrgName());

        findViewById(R.id.confirmButton).setOnClickListener(this);
    }

    @Override
    public void onSuccess(int key, Object data) {
        hideLoading();
        switch (key) {
            // Key 463136 closes the screen with a result. Key 463137 expects data to be a String
            // and shows it as a toast, leaving the screen open for another try. Any other key only
            // hides the loading indicator.
            case 463136:
                hideLoading();
                finishWithResult();
                break;
            case 463137:
                hideLoading();
                String errorDesc = (String) data;
                ToastUtil.showShort(this, errorDesc);
                break;
        }
    }

    @Override
    public void handleEvent(int key, Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmButton:
                showLoading(getString(R.string.doingNetwork));
                UserInfoProvider.getInstance().confirmUserInfo();
                break;
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The result carries shouldFinish=true with RESULT_OK, and the close uses a fade-out
        // animation instead of the default transition.
        intent.putExtra("shouldFinish", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
    }
}
