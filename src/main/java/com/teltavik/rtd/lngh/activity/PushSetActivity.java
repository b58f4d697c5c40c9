/*
 * Lets the user turn push categories on and off and keeps the JPush alias and tags in line with
 * those choices. Each category switch stores its choice in SessionStore: "p1", "p2" or "p3" when
 * on, "no" when off. The master switch stores "all" or "no". After each change, syncPushTags reads
 * the stored choices again and sends the complete tag set. An empty stored choice counts as on,
 * both when onCreate sets the first switch states and when tags are built. The master switch shows
 * or hides the three category rows and the lines between them.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.HashSet;
import java.util.Set;

public class PushSetActivity extends BaseActivity {

    @Override
    public void onSuccess(int event, Object params) {

    }

    private Toolbar toolbar;
    private TextView titleView;

    private SwitchCompat serviceSwitch;
    private SwitchCompat infoSwitch;
    private SwitchCompat circleSwitch;
    private SwitchCompat containerSwitch;

    private LinearLayout pushSetLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout serviceLayout;
    private RelativeLayout circleLayout;
    private LinearLayout lineOne;
    private LinearLayout lineTwo;

    /**
     * Master switch handler. Turning it on stores every category as on and checks all three
     * category switches. Each setChecked that actually changes a switch fires that switch's own
     * listener. That listener stores the same value and syncs again, so one tap can send up to
     * four tag updates.
     */
    private CompoundButton.OnCheckedChangeListener containerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                infoLayout.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.VISIBLE);
                lineOne.setVisibility(View.VISIBLE);
                lineTwo.setVisibility(View.VISIBLE);
                SessionStore.getInstance().setChoiceAll("all");

                SessionStore.getInstance().setChoiceOne("p1");
                SessionStore.getInstance().setChoiceTwo("p2");
                SessionStore.getInstance().setChoiceThree("p3");

                // These run after the choices above are stored, so a listener fired here finds
                // "p1", "p2" and "p3" already in place.
                infoSwitch.setChecked(true);
                serviceSwitch.setChecked(true);
                circleSwitch.setChecked(true);
                syncPushTags(10010);
            } else {
                // INVISIBLE rather than GONE keeps the rows' space in the layout while hiding
                // them.
                infoLayout.setVisibility(View.INVISIBLE);
                serviceLayout.setVisibility(View.INVISIBLE);
                circleLayout.setVisibility(View.INVISIBLE);
                lineOne.setVisibility(View.INVISIBLE);
                lineTwo.setVisibility(View.INVISIBLE);
                // Turning off stores "no" for every category and syncs once. The category switches
                // keep their checked state and are only hidden.
                SessionStore.getInstance().setChoiceAll("no");

                SessionStore.getInstance().setChoiceOne("no");
                SessionStore.getInstance().setChoiceTwo("no");
                SessionStore.getInstance().setChoiceThree("no");
                syncPushTags(10010);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener infoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                SessionStore.getInstance().setChoiceOne("p1");
            } else {
                SessionStore.getInstance().setChoiceOne("no");
            }
            // Each change resends the whole tag set, not just this category. Each listener passes
            // its own fixed sequence value to syncPushTags.
            syncPushTags(10010);
        }
    };

    private CompoundButton.OnCheckedChangeListener serviceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                SessionStore.getInstance().setChoiceTwo("p2");
            } else {
                SessionStore.getInstance().setChoiceTwo("no");
            }
            syncPushTags(10086);
        }
    };

    private CompoundButton.OnCheckedChangeListener circleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                SessionStore.getInstance().setChoiceThree("p3");
            } else {
                SessionStore.getInstance().setChoiceThree("no");
            }
            syncPushTags(12315);
        }
    };

    /**
     * 根据SessionStore信息，同步极光推送tag
     */
    private void syncPushTags(int sequence) {

        // Stops early in three cases. Without a login, the alias and tags are removed. Without a
        // phone number, nothing is sent. Without lastKey, only the alias is set. A tag set goes
        // out only when all three are present. The sequence argument reaches JPush unchanged
        // through setTags.
        boolean isLoggedIn = SessionStore.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            //未登录，删alias和tag
            JPushInterface.deleteAlias(this, 11111);
            // Each of these two calls gets its own fixed sequence value, independent of the
            // argument.
            JPushInterface.cleanTags(this, 22222);
            return;
        }
        String phoneNum = SessionStore.getInstance().getPhoneNum();
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }
        // Push is resumed before the alias is set, so push that was stopped starts again for a
        // logged-in user with a phone number.
        JPushInterface.resumePush(getApplicationContext());
        // The phone number is the alias. It is set even when lastKey turns out to be missing and
        // no tags are sent.
        JPushInterface.setAlias(this, 2, SessionStore.getInstance().getPhoneNum());
        String lastKey = SessionStore.getInstance().getPinCode();
        if (TextUtils.isEmpty(lastKey)) {
            //未获取到lastKey
            return;
        }
        // The set always holds lastKey plus each category that is on or unset. For example,
        // choices "p1", "no" and empty give {lastKey, "p1", "p3"}.
        Set<String> set = new HashSet<>();

        set.add(lastKey);
        // restoreChoices runs before the getters are read, here as in onCreate.
        SessionStore.getInstance().restoreChoices();
        if (TextUtils.isEmpty(SessionStore.getInstance().getChoiceOne()) || SessionStore.getInstance().getChoiceOne().equals("p1")) {
            set.add("p1");
        }
        if (TextUtils.isEmpty(SessionStore.getInstance().getChoiceTwo()) || SessionStore.getInstance().getChoiceTwo().equals("p2")) {
            set.add("p2");
        }
        if (TextUtils.isEmpty(SessionStore.getInstance().getChoiceThree()) || SessionStore.getInstance().getChoiceThree().equals("p3")) {
            set.add("p3");
        }
        // JPush setTags replaces the device's tags with this set, so a category left out of it is
        // dropped.
        JPushInterface.setTags(this, sequence, set);
    }

    @Override
    public void handleEvent(int event, Object params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);
        new ActivityStyler(this).apply(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText(getString(R.string.set_activity_set_push));

        pushSetLayout = findViewById(R.id.pushSet);
        infoLayout = findViewById(R.id.pushSetInfo);
        serviceLayout = findViewById(R.id.pushSetService);
        circleLayout = findViewById(R.id.pushSetCircle);
        lineOne = findViewById(R.id.ll_line_one);
        lineTwo = findViewById(R.id.ll_line_two);
        containerSwitch = findViewById(R.id.switch_container);
        infoSwitch = findViewById(R.id.switch_info);
        serviceSwitch = findViewById(R.id.switch_service);
        circleSwitch = findViewById(R.id.switch_circle);
        // A switch starts off only when its choice is stored and differs from its on value. With
        // nothing stored, every switch starts on.
        SessionStore.getInstance().restoreChoices();
        // When the master choice is off, the rows keep whatever visibility the layout gives them;
        // only the on branch makes them visible here.
        if (!TextUtils.isEmpty(SessionStore.getInstance().getChoiceAll()) && !SessionStore.getInstance().getChoiceAll().equals("all")) {
            containerSwitch.setChecked(false);
        } else {
            containerSwitch.setChecked(true);

            infoLayout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.VISIBLE);
            circleLayout.setVisibility(View.VISIBLE);
            lineOne.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.VISIBLE);
        }
        // Each listener is attached only after its switch's first setChecked. Restoring the saved
        // states therefore stores no choices and calls syncPushTags zero times.
        containerSwitch.setOnCheckedChangeListener(containerListener);

        if (!TextUtils.isEmpty(SessionStore.getInstance().getChoiceOne()) && !SessionStore.getInstance().getChoiceOne().equals("p1")) {
            infoSwitch.setChecked(false);
        }else {
            infoSwitch.setChecked(true);
        }
        infoSwitch.setOnCheckedChangeListener(infoListener);

        if (!TextUtils.isEmpty(SessionStore.getInstance().getChoiceTwo()) && !SessionStore.getInstance().getChoiceTwo().equals("p2")) {
            serviceSwitch.setChecked(false);
        } else {
            serviceSwitch.setChecked(true);
        }
        serviceSwitch.setOnCheckedChangeListener(serviceListener);

        if (!TextUtils.isEmpty(SessionStore.getInstance().getChoiceThree()) && !SessionStore.getInstance().getChoiceThree().equals("p3")) {
            circleSwitch.setChecked(false);
        } else {
            circleSwitch.setChecked(true);
        }
        circleSwitch.setOnCheckedChangeListener(circleListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 导航返回按钮事件处理
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }

    }
}
