/*
 * Collects the current and a new password, checks them locally, and passes them to
 * ChangePasswordProvider, which has this activity registered as its listener. A loading indicator
 * goes up before the request and comes down when a result reaches onSuccess. The success result
 * and the two handled events all end in the same one-button dialog. Closing that dialog returns
 * RESULT_OK with a shouldFinish flag and closes the screen.
 */
package com.teltavik.rtd.lngh.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.ChangePasswordProvider;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.regex.Pattern;

public class ChangePwActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPwEditText;
    private EditText newPwEditText;
    private ChangePasswordProvider passwordProvider;

    /**
     * All of the exit logic is in the dismiss listener, not the OK button, so pressing OK, tapping
     * outside or pressing back all close the screen the same way.
     */
    private void showResultDialog(String message) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(null);
        normalDialog.setMessage(message);
        normalDialog.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        normalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();

                intent.putExtra("shouldFinish", true);

                setResult(Activity.RESULT_OK, intent);
                finish();

                // This comes after finish() so that the fade-out animation replaces the default
                // exit transition.
                overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
            }
        });

        normalDialog.create().show();
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        hideLoading();
        // Code 398849 shows the success message in the closing dialog. Code 398850 only toasts the
        // returned string and leaves the form open for another try.
        switch (requestCode) {
            case 398849:
                showResultDialog(getString(R.string.changePwSuccessPleaseReLogin));
                break;
            case 398850:
                ToastUtil.showShort(this, (String) obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
        switch (eventType) {
            // Both event types show their string payload in the same dialog, so they also close
            // the screen once it is dismissed.
            case 921601:
            case 921602:
                showResultDialog((String) obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw);
        new ActivityStyler(this).apply(this);

        setSuppressErrorToast(true);

        setBackButtonEnabled(true);
        setTitle(getString(R.string.changePw));

        oldPwEditText = (EditText) findViewById(R.id.oriPwEditText);
        newPwEditText = (EditText) findViewById(R.id.newPwEditText);
        findViewById(R.id.changePwButton).setOnClickListener(this);

        passwordProvider = new ChangePasswordProvider();
        passwordProvider.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePwButton:
                // The checks run in order and stop at the first failure. The emptiness tests
                // compare against "", so input made only of spaces passes them.
                if ("".equals(oldPwEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputOriPw));
                } else if ("".equals(newPwEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputNewPw));
                } else if (!Pattern.matches("^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{8,}", newPwEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.passwordLengthMustAbove));
                } else {
                    showLoading(getString(R.string.doingChangePw));
                    passwordProvider.changePassword(oldPwEditText.getText().toString(), newPwEditText.getText().toString());
                }
                break;
        }
    }

}
