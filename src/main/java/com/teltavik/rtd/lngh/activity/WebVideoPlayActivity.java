/*
 * Shows the activity_web_video_play layout and overrides Back with an empty body, so the Back key
 * does not close this screen.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teltavik.rtd.lngh.R;

public class WebVideoPlayActivity extends AppCompatActivity {

    /**
     * Not calling super keeps the default finish from running.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video_play);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("page_url");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
