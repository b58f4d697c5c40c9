package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.teltavik.rtd.lngh.R;

/**
 * The main screen: a tab bar over the home, service, circle, points and "mine" pages.
 */
public class MainTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /** Set by the circle page when its address fails to load. */
    public static boolean circleUrlError = false;

    private View minePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        minePage = findViewById(R.id.mine_page);
        RadioGroup tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        tabBar.check(R.id.tab_home);
        findViewById(R.id.mine_login).setOnClickListener(v -> openLoginPage());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        minePage.setVisibility(checkedId == R.id.tab_mine ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(int msgType, Object oData) {
    }

    @Override
    public void handleEvent(int eventType, Object eventData) {
    }
}
