/*
 * Downloads an app update through ApkUpdater, with this activity as its callback, and then
 * installs it. Progress and result callbacks are posted to MainHandler.handler before they touch
 * views. The finished result both starts the installer and shows an install button for another
 * attempt. ViewUtils.inject fills the @ViewInject fields in onCreate before the updater starts, so
 * the callbacks have views to update. The back key is swallowed, so the user stays on this screen
 * during the update.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.anthonycr.progress.AnimatedProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.update.ApkUpdater;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.util.MainHandler;
import com.thirdparty.ui.window.ActivityStyler;

import java.io.File;

public class DownloadApkActivity extends BaseActivity implements UpdateCallback {
    @ViewInject(R.id.downloadStateTextView)
    TextView stateTextView;

    @ViewInject(R.id.downloadProgressView)
    AnimatedProgressBar progressBar;

    @ViewInject(R.id.installButton)
    View installButton;

    /**
     * Created and started in onCreate; it reports back through onTaskSuccess and onTaskFailure.
     */
    private ApkUpdater apkUpdater;

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
    }

    @Override
    public void onTaskSuccess(final int requestCode, final Object obj) {
        // Each update is posted to MainHandler.handler instead of running inline, so views are
        // changed from that handler's thread.
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    // Code 1538 carries a Float fraction that is scaled to a percent, so 0.42f
                    // sets 42. Code 1537 marks the download as finished.
                    case 1538:
                        progressBar.setProgress((int) ((Float) obj * 100));
                        break;
                    case 1537:
                        installApk();

                        progressBar.setVisibility(View.INVISIBLE);
                        installButton.setVisibility(View.VISIBLE);

                        stateTextView.setText(getString(R.string.downloadFinish));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onTaskFailure(final int requestCode, final Object obj) {
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    // Only these two failure codes change the text; any other code leaves it as it
                    // was.
                    case 3585:
                        stateTextView.setText(getString(R.string.downloadFailNetError));
                        break;
                    case 3586:
                        stateTextView.setText(getString(R.string.downloadFailMd5Wrong));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_apk);

        new ActivityStyler(this).apply(this);
        ViewUtils.inject(this);

        apkUpdater = new ApkUpdater();
        apkUpdater.setListener(this);
        // The progress timer starts before the update itself.
        apkUpdater.startProgressTimer();
        apkUpdater.startUpdate();


    }

    @OnClick(R.id.installButton)
    public void onInstallButtonClicked(View view) {
        installApk();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user on this screen while the download and install
            // run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void installApk() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(DownloadApkActivity.this, "com.teltavik.rtd.lngh.fileProvider", new File(AppConfig.apkFile));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before Android N, a plain file URI to AppConfig.apkFile is used, with the standard
            // APK package MIME type.
            intent.setDataAndType(Uri.fromFile(new File(AppConfig.apkFile)), "application/vnd.android.package-archive");
        }

        // The installer opens one second after this call, through a Handler tied to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 1000);
    }
}
