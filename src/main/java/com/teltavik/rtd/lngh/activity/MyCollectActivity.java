/*
 * Shows the user's saved items as two swipeable pages under a scrollable tab strip. The first page
 * is a native list fed from a favourites service path; the second is a web page that loads
 * FAVOURITE_URL. onCreate looks up the toolbar and views first. setupTabLayout then links the tabs
 * to the pager, and setupViewPager fills the titles and fragments and installs the adapter. The
 * adapter reads the tabTitles and fragments fields on every call, so both must be filled before it
 * is set on the pager.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.fragment.MyCollectFragment;
import com.teltavik.rtd.lngh.fragment.WebFragment;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.thirdparty.ui.window.ActivityStyler;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {

    /**
     * Public, static and not final, so other code can read or replace it. It is read only once,
     * when setupViewPager creates the web page.
     */
    public static String FAVOURITE_URL = "http://app.tradeunion.example/app/views/circle/favourite.html";

    private Toolbar toolbar;
    private TextView titleView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String[] tabTitles;
    /**
     * List order fixes tab order: index 0 is the collect list and index 1 is the web page.
     */
    private List<Fragment> fragments;
    private CollectPagerAdapter pagerAdapter;

    /**
     * An inner (non-static) class, so it reads the activity's fragments and tabTitles fields
     * directly rather than holding copies.
     */
    class CollectPagerAdapter extends FragmentPagerAdapter {

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The empty body skips the superclass step that detaches a page leaving the offscreen
         * window. Pages that scroll out of range keep their fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are never destroyed
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page count comes from fragments.size(), so the title array needs at least as many
            // entries as there are fragments, or this index throws.
            return tabTitles[position];
        }
    }

    private void setupTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The pager has no adapter yet at this point; setupViewPager sets it later in onCreate.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupViewPager() {
        tabTitles = getResources().getStringArray(R.array.collectPageTabTextArray);
        fragments = new ArrayList<>();
        // Passes null, a service path appended to AppConfig.cmsServerUrl, and the string "collect".
        fragments.add(MyCollectFragment.newInstance(null, AppConfig.cmsServerUrl + "/szgh_cms/service/news/my_fav.php", "collect"));
        fragments.add(WebFragment.newInstance(FAVOURITE_URL, null));
        pagerAdapter = new CollectPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        new ActivityStyler(this).apply(this);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the visible title is the separate toolbar_title text
        // view set below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText(getString(R.string.myCollection));
        tabLayout = findViewById(R.id.collectPageTabLayout);
        viewPager = findViewById(R.id.collectPageViewPage);
        // Keeps one page on each side of the current one, which with two pages keeps both alive.
        viewPager.setOffscreenPageLimit(1);

        // Both setup methods dereference tabLayout and viewPager, so they must run after the
        // findViewById calls above.
        setupTabLayout();
        setupViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as android.R.id.home because
            // setDisplayHomeAsUpEnabled was turned on in onCreate.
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

    @Override
    public void handleEvent(int event, Object params) {

    }

    @Override
    public void onSuccess(int event, Object params) {

    }

}
