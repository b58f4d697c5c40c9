/*
 * Runs the launch screen. It makes sure it is the task root, asks for write access to external
 * storage where needed, initialises SecurePrefs, and then opens the guide screen after a version
 * change or the main tabs otherwise. initPrefsAndEnter is the only way forward, and it runs only after
 * the permission check passes. A denial shows a confirm dialog that is given this activity and the
 * value 1, and onProgress(1) repeats the check.
 */
package com.teltavik.rtd.lngh.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.teltavik.rtd.lngh.LnghApplication;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util2.ProgressCallback;

public class SplashActivity extends BaseActivity implements ProgressCallback, UpdateCallback {

    private void goToMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }

    private void initPrefsAndEnter() {
        // SecurePrefs is initialised with the application context before any routing takes place.
        SecurePrefs.getInstance().init(getApplicationContext(), "ssk", LnghApplication.PREFS_KEY);

        // 初始化功能
        enterApp();
    }

    private void enterApp() {
        // A true result from checkVersionChanged opens the guide with a fade, and false opens the
        // main tabs. Either way the splash finishes.
        if (SessionStore.getInstance().checkVersionChanged()) {
            startActivity(new Intent(this, GuideActivity.class));
            this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_keep);

            finish();
        } else {
            goToMain();
        }
    }

    /**
     * Returns true when the permission is already held. Otherwise it requests the permission with
     * request code 1 and returns false, and onRequestPermissionsResult continues the flow.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);

            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(int eventType, Object eventData) {

    }

    @Override
    public void handleEvent(int eventType, Object eventData) {

    }

    @Override
    public void onProgress(int count) {
        switch (count) {
            case 1:
                // 获取权限
                if (checkStoragePermission()) {
                    initPrefsAndEnter();
                }
                break;
        }
    }

    @Override
    public void onTaskSuccess(int eventType, Object eventData) {

    }

    @Override
    public void onTaskFailure(int eventType, Object eventData) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, it closes without showing a layout or
        // routing.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            // API levels above 16 go through the permission check; levels 16 and below initialise
            // directly.
            if (Build.VERSION.SDK_INT > 16) {
                // 获取权限
                if (checkStoragePermission()) {
                    initPrefsAndEnter();
                    return;
                } else {
                    return;
                }
            } else {
                initPrefsAndEnter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash cannot be left before it routes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches the one used in checkStoragePermission. An empty result array is
        // treated as a denial.
        if (requestCode == 1) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 权限被拒绝
                showConfirmDialog(getString(R.string.appNeedSdcardPermission), 1, this);
            } else {
                // 权限打开了
                if (checkStoragePermission()) {
                    // The permission check is run again before initialising, so initPrefsAndEnter
                    // still depends on the permission actually being held.
                    initPrefsAndEnter();
                }
            }
        }
    }

}
