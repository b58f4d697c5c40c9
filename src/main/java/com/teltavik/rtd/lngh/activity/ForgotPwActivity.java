/*
 * Resets a forgotten password in two steps, keyed to one stored phone number. Tapping send-code
 * validates and stores the typed number, asks the account provider to look it up, and starts a
 * 60-second countdown on the send button. A successful lookup reported to onSuccess then has the
 * SMS provider send the code. The reset button checks the new password and code, then calls the
 * account provider with the stored number. countdownSeconds is shared by onClick, onSuccess and
 * the handler.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.AccountProvider;
import com.teltavik.rtd.lngh.provider.SmsProvider;
import com.teltavik.rtd.util2.ToastUtil;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.regex.Pattern;

/**
 * 重置密码Activity
 */
public class ForgotPwActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 发送验证码按钮
     */
    private Button sendVerifyCodeButton;
    /**
     * 手机号输入框
     */
    private EditText phoneEditText;
    /**
     * 密码输入框
     */
    private EditText passwordEditText;
    /**
     * 验证码输入框
     */
    private EditText verifyCodeEditText;
    /**
     * 发送验证码provider
     */
    private SmsProvider smsProvider;
    /**
     * 重置密码provider
     */
    private AccountProvider accountProvider;
    /**
     * 发送验证码倒计时
     */
    private int countdownSeconds;
    /**
     * 自定义message key
     */
    private final int countdownMessageWhat = 1;
    /**
     * 手机号
     */
    private String codePhoneNumber;

    /**
     * 自定义Handler,处理发送验证码倒计时
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case countdownMessageWhat:
                    // Each tick lowers the count once and reposts itself one second later. A tap
                    // sets 60, so the first tick shows 59 after one second, and the 60th tick
                    // reaches 0, which re-enables the button with its normal label.
                    countdownSeconds--;
                    // Error paths in onSuccess set countdownSeconds to 0 and remove the queued
                    // tick, so a new send starts the only chain.
                    if (countdownSeconds <= 0) {
                        sendVerifyCodeButton.setEnabled(true);
                        sendVerifyCodeButton.setText(getString(R.string.clickToSendVerifyCode));
                    } else {
                        // Concatenating with an empty string turns the remaining seconds into the
                        // button text, for example "42".
                        sendVerifyCodeButton.setText("" + countdownSeconds);
                        countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showResultDialog(String message) {
        // The OK listener does nothing, but pressing OK still dismisses an AlertDialog, which
        // fires the dismiss listener below. So every way of closing this dialog ends the screen.
        new AlertDialog.Builder(this).setTitle(null).setMessage(message).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框关闭后结束当前页面
                finish();
                // Called right after finish, this gives the closing screen a fade-out exit instead
                // of the default animation.
                overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
            }
        }).create().show();
    }

    @Override
    public void onSuccess(int eventCode, Object object) {
        // Event codes come from the providers. Sending the code only starts after the account
        // lookup succeeds (399105). Both failure codes (399106, 397570) stop the countdown and
        // re-enable the send button so the user can retry at once.
        switch (eventCode) {
            // 发送验证码成功
            case 397569:
                // Only a toast is shown here. The countdown started in onClick keeps running, so
                // the button stays locked until it reaches 0.
                ToastUtil.showShort(this, getString(R.string.sendSuccess));
                break;
            // 查询账户信息成功(发送验证码之前先查询账户信息)
            case 399105:
                // Sends to codePhoneNumber, the number looked up and later reset, even if the field
                // was edited since.
                smsProvider.sendSms(codePhoneNumber, "1");
                break;
            // 查询账户信息出错
            case 399106:
                // On the failure codes the payload is treated as a message string for display.
                ToastUtil.showShort(this, (String) object);
                countdownSeconds = 0;
                countdownHandler.removeMessages(countdownMessageWhat);
                sendVerifyCodeButton.setEnabled(true);
                sendVerifyCodeButton.setText(getString(R.string.clickToSendVerifyCode));
                break;
            case 397570:
                countdownSeconds = 0;
                countdownHandler.removeMessages(countdownMessageWhat);
                sendVerifyCodeButton.setEnabled(true);
                sendVerifyCodeButton.setText(getString(R.string.clickToSendVerifyCode));
                ToastUtil.showShort(this, (String) object);
                break;
            case 399361:
                // Reset succeeded, so the progress shown in onClick is cleared before the dialog
                // that closes the screen.
                hideLoading();
                showResultDialog(getString(R.string.changePwSuccessPleaseReLogin));
                break;
            case 399362:
                // Reset failed, so the fields keep their text and the user can correct them and
                // press reset again.
                ToastUtil.showShort(this, (String) object);
                hideLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int event, Object object) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重置密码
            case R.id.resetNewPwButton:
                // Only an exactly empty field is rejected here. Whitespace falls through to the
                // pattern check below.
                if ("".equals(passwordEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputNewPw));
                    return;
                }
                // The whole text must have at least 8 characters and pass three look-aheads: one
                // letter or digit, one letter or non-word character, and one digit or non-word
                // character. For example, "abcd1234" passes, "abcdefgh" fails (no digit or
                // symbol), and "12345678" fails (no letter or symbol).
                if (!Pattern.matches("^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{8,}",
                        passwordEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.passwordLengthMustAbove));
                    return;
                }
                // The code is only checked for being non-empty. Its correctness is left to the
                // reset call.
                if ("".equals(verifyCodeEditText.getText().toString())) {
                    ToastUtil.showShort(this, getString(R.string.pleaseInputVerifyCode));
                    return;
                }
                // This progress is cleared only by the reset result codes 399361 and 399362 in
                // onSuccess.
                showLoading(getString(R.string.doingChangePw));
                // Resets for codePhoneNumber, the number captured at the last send-code tap, not the
                // current field text. It stays null if no code was requested.
                accountProvider.resetPassword(codePhoneNumber, passwordEditText.getText().toString(), verifyCodeEditText.getText().toString());
                break;

            case R.id.sendVerifyCodeButton:
                // 校验手机号
                if ("".equals(phoneEditText.getText().toString())) {
                    // 没有输入手机号
                    ToastUtil.showShort(this, getString(R.string.pleaseInputYourPhoneNumber));
                    return;
                }
                // The number is captured now so that the later send and reset use the number that
                // was looked up.
                codePhoneNumber = phoneEditText.getText().toString();
                // 发送验证码前先查询账户信息
                accountProvider.queryAccount(codePhoneNumber);

                // 开始倒计时
                sendVerifyCodeButton.setEnabled(false);
                countdownSeconds = 60;
                sendVerifyCodeButton.setText("" + countdownSeconds);
                // The first tick is queued for one second later, so the user sees 60 for a full
                // second.
                countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat, 1000);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pw);
        new ActivityStyler(this).apply(this);
        setBackButtonEnabled(true);
        setTitle(getString(R.string.resetPw));

        // These lookups must come before any click can reach onClick or onSuccess, which use the
        // views without null checks.
        sendVerifyCodeButton = (Button) findViewById(R.id.sendVerifyCodeButton);
        phoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        verifyCodeEditText = (EditText) findViewById(R.id.verifyCodeEditText);

        findViewById(R.id.resetNewPwButton).setOnClickListener(this);
        sendVerifyCodeButton.setOnClickListener(this);

        // Both providers report back to this activity, so every result code handled in onSuccess
        // comes through these listeners.
        smsProvider = new SmsProvider(this);
        smsProvider.setListener(this);

        accountProvider = new AccountProvider();
        accountProvider.setListener(this);
    }

}
