/*
 * Runs the settings screen. Its rows open the about and push-settings screens, log out, start an
 * upgrade check and clear caches. Provider replies arrive in onSuccess, where an update reply picks
 * an optional or a mandatory prompt. Accepting the prompt starts an ApkUpdater, which reports
 * progress, completion and failure through onTaskSuccess and onTaskFailure, and both post their work to
 * the main handler. The mandatoryUpdate flag is set in onSuccess before showUpdateDialog runs, and
 * both update dialogs read it to decide whether a dismiss button is offered. A logout reply posts
 * an app event, clears the push alias and tags, and closes the screen.
 */
package com.teltavik.rtd.lngh.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.provider.AppUpdateProvider;
import com.teltavik.rtd.lngh.provider.LogoutProvider;
import com.teltavik.rtd.lngh.provider.model.CheckAppUpdateResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.update.ApkUpdater;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.CacheUtils;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util.MainHandler;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;
import com.thirdparty.ui.window.ActivityStyler;

import java.io.File;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, UpdateCallback {
    private LinearLayout aboutUsButton;
    private LinearLayout logoutButton;
    private LinearLayout pushSetButton;
    private LinearLayout checkVersionButton;
    private LinearLayout clearCacheButton;
    private Toolbar toolbar;
    private TextView titleView;

    private LogoutProvider logoutProvider;
    private AppUpdateProvider updateChecker;

    /**
     * True when the latest update reply had result "2". It must be set before showUpdateDialog
     * runs, and it is read again when the download-complete dialog is built, so both dialogs agree
     * on whether a dismiss button exists.
     */
    private boolean mandatoryUpdate;
    /**
     * Created only when the user accepts an update, so it is null until then. onTaskSuccess updates
     * it with progress and dismisses it when the download completes.
     */
    private ProgressDialog progressDialog;
    /**
     * Held as a field so the downloader stays referenced while it reports back through this
     * activity as its UpdateCallback.
     */
    private ApkUpdater appUpdater;

    public static boolean sUpdatePending = false;

    /**
     * Builds the prompt from the reply that onSuccess stored in SessionStore. If reading that reply
     * or its release note throws, the message falls back to an empty string.
     */
    private void showUpdateDialog() {
        // 结合mandatory字段, 显示下载对话框
        String note = "";
        try {
            note = SessionStore.getInstance().getUpdateResponse().release_note;
        } catch (Exception e) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.newVersion))
                .setMessage(note)
                .setPositiveButton(getResources().getString(R.string.updateNow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is created before the updater starts, so the
                                // first progress callback already has a dialog to update.
                                showDownloadProgress();

                                // A fresh ApkUpdater is made on every accept. This activity is
                                // registered as its callback before the timer and the update
                                // start, so every report reaches onTaskSuccess or onTaskFailure.
                                appUpdater = new ApkUpdater();
                                appUpdater.setListener(SetActivity.this);
                                appUpdater.startProgressTimer();
                                appUpdater.startUpdate();
                            }
                        });

        // For a mandatory update no later button is added, so the update button is the only choice
        // offered.
        if (!mandatoryUpdate) {
            builder.setNegativeButton(getResources().getString(R.string.updateLater), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        builder.setCancelable(false).create().show();
    }

    /**
     * Shows a horizontal bar that onTaskSuccess fills in whole percent from 0 to 100.
     * setCancelable(false) stops the back key from closing it, and the success and failure
     * handlers dismiss it.
     */
    private void showDownloadProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("版本更新中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hands the downloaded package at AppConfig.apkFile to the system installer.
     */
    private void installApk() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数二:清单文件中provider节点里面的authorities
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, "com.teltavik.rtd.lngh.fileProvider", new File(AppConfig.apkFile));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(AppConfig.apkFile)), "application/vnd.android.package-archive");
        }
        // The installer intent is started one second later, on a Handler tied to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 1000);

    }

    @Override
    public void onSuccess(int resultCode, Object payload) {
        // Dispatches on the result codes sent by the providers this activity listens to.
        switch (resultCode) {
            case 399617:
                hideLoading();
                try {
                    // The payload must be the raw JSON text. A non-String payload, invalid JSON or
                    // a null result field throws, and the catch below leaves the screen unchanged.
                    CheckAppUpdateResponseBean body = JSON.parseObject((String) payload, CheckAppUpdateResponseBean.class);
                    // Maps result "0", "1" and "2" to 0, 1 and 2. Any other string leaves -1,
                    // which shows nothing; for example, result "3" stays -1 and produces no toast
                    // and no dialog.
                    int newVersion = -1;

                    switch (body.result) {
                        case "0":
                            // 已经是最新版本
                            newVersion = 0;
                            break;
                        case "1":
                            newVersion = 1;
                            break;
                        case "2":
                            newVersion = 2;
                            break;
                    }

                    switch (newVersion) {
                        case -1:
                            // 解析错
                            break;
                        case 0:
                            Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // 非强制升级
                            SessionStore.getInstance().setUpdateResponse(body);
                            mandatoryUpdate = false;
                            showUpdateDialog();
                            break;
                        case 2:
                            // 强制升级
                            SessionStore.getInstance().setUpdateResponse(body);
                            mandatoryUpdate = true;
                            showUpdateDialog();
                            break;
                    }
                } catch (Exception e) {
                }
                break;
            // Shows the same up-to-date toast as result "0".
            case 399618:
                hideLoading();
                Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 398081:
                // Event 12352 with "success" is posted on the app bus before the push state is
                // cleared and the screen closes.
                EventBus.getInstance().post(new EventData(12352, "success"));
                // 退出登录时清除推送别名和标签
                JPushInterface.deleteAlias(this, 11111);
                JPushInterface.cleanTags(this, 22222);
                finish();
                break;
        }

    }

    @Override
    public void handleEvent(int eventType, Object eventData) {
    }

    @Override
    public void onTaskSuccess(int eventtype, Object resp) {
        // Dialog and progress updates are posted to MainHandler.handler, so the updater may call
        // these methods from any thread.
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                switch (eventtype) {
                    case 1537:
                        // Code 1537 closes the progress bar and shows a completion dialog. It
                        // always offers install, and offers cancel only when the update is
                        // optional.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this)
                                .setTitle("下载成功")
                                .setPositiveButton("安装", null);
                        if (!mandatoryUpdate) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                        final AlertDialog dialog = builder.setCancelable(false).create();
                        dialog.show();
                        // Install is attached as a View click listener after show() rather than
                        // through the builder. A listener attached this way does not close the
                        // dialog by itself, so install can be tapped again.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                installApk();
                            }
                        });

                        break;
                    case 1538:
                        // Code 1538 carries a Float fraction that is scaled to a whole percent.
                        // For example, 0.425f times 100 is truncated to 42.
                        progressDialog.setProgress((int) (((Float) resp) * 100));
                        break;
                }

            }
        });
    }

    @Override
    public void onTaskFailure(int eventtype, Object resp) {
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                switch (eventtype) {
                    // Code 3585 shows the network-error toast and code 3586 shows the
                    // checksum-mismatch toast, both taken from string resources.
                    case 3585:
                        Toast.makeText(SetActivity.this, getString(R.string.downloadFailNetError), Toast.LENGTH_SHORT).show();
                        break;
                    case 3586:
                        Toast.makeText(SetActivity.this, getString(R.string.downloadFailMd5Wrong), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutUsButton:
                startActivity(new Intent(this,AboutUsActivity.class));
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
                break;
            case R.id.logoutButton:
                // All notifications posted by this app are cancelled before the logout request is
                // sent. The provider reports back to this activity as its listener.
                NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                logoutProvider.logout();
                break;
            case R.id.pushSet:
                startActivity(new Intent(this, PushSetActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.check_new_version:
                //检查升级
                Beta.checkUpgrade(false,false);
                try {
                    showLoading(getString(R.string.doingNetwork));
                    updateChecker.checkAppUpdate(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    hideLoading();
                }
                break;
            case R.id.clearCache:
                // Caches are cleared only when NetworkUtils.isNetworkUnavailable() is false;
                // otherwise the tap does nothing. The QbSdk WebView cache is cleared first, then
                // the app cache, and an exception from either one skips the success toast.
                if (!NetworkUtils.isNetworkUnavailable()){
                    try{
                        QbSdk.clearAllWebViewCache(this,true);
                        CacheUtils.clearAllCache(this);
                        Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        new ActivityStyler(this).apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText("设置");
        aboutUsButton = (LinearLayout) findViewById(R.id.aboutUsButton);
        logoutButton = (LinearLayout) findViewById(R.id.logoutButton);
        pushSetButton = (LinearLayout) findViewById(R.id.pushSet);
        checkVersionButton = (LinearLayout) findViewById(R.id.check_new_version);
        clearCacheButton = (LinearLayout) findViewById(R.id.clearCache);

        aboutUsButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        pushSetButton.setOnClickListener(this);
        checkVersionButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);

        // The logout provider is created here and given this activity as its listener, so its
        // results arrive in this class's callbacks.
        logoutProvider = new LogoutProvider();
        logoutProvider.setListener(this);
        updateChecker = new AppUpdateProvider();
        updateChecker.setListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back key. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
