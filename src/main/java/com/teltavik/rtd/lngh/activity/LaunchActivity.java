/*
 * Entry screen that, only when it is the root of its task, shows the launch layout and at once
 * hands over to the splash screen with no transition animation. Otherwise it finishes immediately.
 */
package com.teltavik.rtd.lngh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltavik.rtd.lngh.R;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 当前Activity不是任务栈的根Activity时直接结束
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_launch);
            goToSplashActivity();
        }
    }

    private void goToSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.act_null, R.anim.act_null);
        finish();
    }
}
