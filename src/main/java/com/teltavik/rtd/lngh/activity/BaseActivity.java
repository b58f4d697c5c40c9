package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltavik.rtd.activity.ActivityStack;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.net.ApiException;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.util2.LoadingDialog;
import com.teltavik.rtd.util2.ProgressCallback;
import com.teltavik.rtd.util2.ToastUtil;

/**
 * Activity基类: loading dialog, confirm dialog, the custom bar's back button and title, and the
 * provider callbacks. A provider error closes the loading dialog, is shown as a toast (unless
 * suppressed) and is then passed to handleEvent.
 */
public abstract class BaseActivity extends AppCompatActivity implements ProviderCallback {
    private LoadingDialog loadingDialog;
    private boolean suppressErrorToast;

    /** Provider error hook; the toast has been shown already unless suppressed. */
    public abstract void handleEvent(int eventType, Object eventData);

    @Override
    public void onError(int msgType, Object oData) {
        // The request has ended, so its loading dialog goes.
        hideLoading();
        if (!suppressErrorToast) {
            String message = oData instanceof String && !TextUtils.isEmpty((String) oData)
                    ? (String) oData : new ApiException(msgType).getMessage();
            ToastUtil.showShort(this, message);
        }
        handleEvent(msgType, oData);
    }

    protected void setSuppressErrorToast(boolean suppress) {
        suppressErrorToast = suppress;
    }

    protected void showLoading(String message) {
        hideLoading();
        loadingDialog = new LoadingDialog(this, message);
        loadingDialog.showLoading();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    /** A dialog that cannot be cancelled; its button reports code to the callback. */
    protected void showConfirmDialog(String message, int code, ProgressCallback callback) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onProgress(code))
                .create().show();
    }

    /** Shows the custom bar's back button, which closes the screen, where the layout has one. */
    protected void setBackButtonEnabled(boolean enabled) {
        View back = findViewById(R.id.actionBarBackButton);
        if (back != null) {
            back.setVisibility(enabled ? View.VISIBLE : View.GONE);
            back.setOnClickListener(v -> finish());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View titleView = findViewById(R.id.actionBarTitle);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    protected void openLoginPage() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
