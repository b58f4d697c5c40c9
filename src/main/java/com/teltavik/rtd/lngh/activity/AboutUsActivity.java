/*
 * Shows the about screen: a toolbar with a back arrow, the version text and two labelled rows. One
 * onClick switch routes taps to a function popup, to UpdateInfoActivity, or to WebPageActivity
 * with the license or privacy URL. The network callbacks are empty because this screen starts no
 * tasks. The popup window is built on first use and kept in a field for later taps.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.thirdparty.ui.window.ActivityStyler;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private TextView proText;
    private RelativeLayout functionLayout;
    private RelativeLayout rejectLayout;
    private TextView dealText;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private PopupWindow popupWindow;
    private Button sureButton;
    private TextView introduceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        new ActivityStyler(this).apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is cleared so the heading comes only from the toolbar_title view
        // set below.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.mipmap.white_back);

        toolbarTitle.setText("关于我们");
        versionText = (TextView) findViewById(R.id.tv_version);
        // The version is a fixed literal, not read from the installed package, so it has to be
        // edited by hand.
        versionText.setText("0.6.8");

        introduceText = (TextView) findViewById(R.id.tv_introduce);
        functionLayout = (RelativeLayout) findViewById(R.id.rl_function);
        // Both rows include the same item layout, so tv_name is looked up inside each row; a
        // lookup from the activity root would find only the first match.
        TextView functionText = (TextView) functionLayout.findViewById(R.id.tv_name);
        functionText.setText(getString(R.string.about_us_copyright));

        rejectLayout = (RelativeLayout) findViewById(R.id.rl_reject);
        TextView rejectText = (TextView) rejectLayout.findViewById(R.id.tv_name);
        rejectText.setText(getString(R.string.about_us_function));

        // The rl_function row opens the popup and the rl_reject row opens UpdateInfoActivity; the
        // label strings set above do not decide this.
        functionLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);

        dealText = (TextView) findViewById(R.id.tv_deal);
        proText = (TextView) findViewById(R.id.tv_pro);

        dealText.setOnClickListener(this);
        proText.setOnClickListener(this);
    }

    /**
     * Left empty because nothing on this screen issues a task that could report back.
     */
    @Override
    public void onSuccess(int taskId, Object result) {

    }

    @Override
    public void handleEvent(int taskId, Object result) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_function:
                showFunctionPopup();
                break;
            case R.id.rl_reject:
                startActivity(new Intent(this, UpdateInfoActivity.class));
                // Applies the right_in and left_out animations to this one transition only.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.tv_deal:
                Intent intent = new Intent(this, WebPageActivity.class);
                // WebPageActivity reads the page from the "page_url" extra, and "hide_share" set
                // to true asks it to hide sharing; the privacy case below uses the same pattern.
                intent.putExtra("page_url", AppConfig.licenseUrl);
                intent.putExtra("hide_share", true);
                startActivity(intent);
                break;
            case R.id.tv_pro:
                Intent intent1 = new Intent(this, WebPageActivity.class);
                intent1.putExtra("page_url", AppConfig.privacyUrl);
                intent1.putExtra("hide_share", true);
                startActivity(intent1);
                break;
        }
    }

    private void showFunctionPopup() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_show_function, null);

        sureButton = (Button) popView.findViewById(R.id.btn_sure);
        // The PopupWindow is created only on the first call and then reused; the configuration
        // inside this block runs once.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);

            popupWindow.setFocusable(false);
            popupWindow.setTouchable(true);
            popupWindow.setAnimationStyle(R.style.CustomPopWindowStyle);
        }
        // The click listener is attached on every call so the sure button always closes the popup.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });

        // showAtLocation uses popView only to obtain a window token; the popup is placed at the
        // centre with zero offsets.
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar home arrow acts like the Back key; other items fall through to the
                // superclass.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
