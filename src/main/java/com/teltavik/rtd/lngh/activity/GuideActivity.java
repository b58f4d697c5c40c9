/*
 * First-run guide: a ViewPager pages through four full-screen images, and each page view is built
 * once up front. Either the skip area or the start button on the last page opens the main tab
 * screen and closes this one. If a session is logged in, a user-info query starts with this
 * activity as listener, and that listener is detached in onDestroy.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.UserInfoProvider;
import com.teltavik.rtd.lngh.user.SessionStore;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private List<View> pageViews;

    private ViewPager guideViewPager;

    /**
     * The page count follows this array, so adding an image adds a page and moves the start button
     * to the new last page.
     */
    private int[] guideImages = new int[]{R.mipmap.guide_01, R.mipmap.guide_02, R.mipmap.guide_03, R.mipmap.guide_04};

    private void setupPages() {
        int pageCount = guideImages.length;// 引导图片资源
        pageViews = new ArrayList<View>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            // Inflated with no parent; the pager attaches the view later in instantiateItem.
            View view = LayoutInflater.from(this).inflate(R.layout.item_list_guide, null);
            ImageView iv = (ImageView) view.findViewById(R.id.guide_image);
            iv.setBackgroundResource(guideImages[i]);
            // 设置最后一页的“立即开始”按钮显示
            if (i + 1 == pageCount) {
                Button button = (Button) view.findViewById(R.id.btn_start_app);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(v -> goToMainActivity());

            }
            pageViews.add(view);
        }
        // The adapter is set only after every page exists, because getCount reads
        // pageViews.size().
        setupViewPager();
    }

    // 初始化viewpager
    private void setupViewPager() {
        // The cached page views are reused rather than recreated. instantiateItem adds the stored
        // view and returns it as its own key, isViewFromObject matches by identity, and
        // destroyItem just detaches the view.
        guideViewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // Finishing here means Back from the main screen does not return to the guide.
        finish();
    }

    @Override
    public void onSuccess(int event, Object object) {
        // Every event code falls to default, so a user-info result started in onCreate changes
        // nothing on this screen.
        switch (event) {
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int event, Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 初始化views
        guideViewPager = (ViewPager) findViewById(R.id.guidePageViewPage);
        RelativeLayout rlSkip = (RelativeLayout) findViewById(R.id.rl_skip);
        rlSkip.setOnClickListener(view -> {
            goToMainActivity();
        });
        // This must run after the pager is found above, since setupViewPager sets its adapter.
        setupPages();
        if (SessionStore.getInstance().isLoggedIn()) {
            UserInfoProvider.getInstance().setListener(this);
            UserInfoProvider.getInstance().queryUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserInfoProvider.getInstance().detachListener();
    }
}
