/*
 * Drives the main screen's home, province and city news pages against the shared StubServer. Each
 * test builds a MainTabActivity, switches the pager with newsPage, then polls Server.waitFor until
 * the list's row count is what it expects before checking titles and the intents that taps start.
 * Each list counts a banner header and a footer besides its news items, so a first page of 5 plus
 * the pinned item reads as 8 rows. Tests that point AppConfig's news URLs elsewhere change static
 * fields that outlive the test.
 */
package com.teltavik.rtd.lngh;

import static com.teltavik.rtd.lngh.SettingsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.SearchActivity;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseItemDTO;
import com.teltavik.rtd.lngh.service.CallService;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/** The home, province and city news pages of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Starting the server before any activity is built makes sure the lngh.server property is set
     * when the app reads it.
     */
    @BeforeClass
    public static void server() {
        Server.get();
    }

    @Before
    public void signedOut() {
        // SessionStore is a singleton, so an account left by an earlier test would otherwise carry
        // over and change what the shortcuts do.
        SessionStore.getInstance().clearAccount();
    }

    /** Shows the news page at index (home, province, city) and returns its view. */
    static View newsPage(MainTabActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.home_pager);
        // Passing false skips the scroll animation so the page switches at once.
        pager.setCurrentItem(index, false);
        // Idling lets the pager create and attach the page's fragment before its view is read.
        ShadowLooper.idleMainLooper();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static String title(ListView list, int position) {
        // Position 0 is the banner header, so news rows start at 1; a position that lands on the
        // header or the footer fails the cast.
        return ((QueryNewsResponseItemDTO) list.getItemAtPosition(position)).title;
    }

    private static Intent opened(MainTabActivity main, Class<?> screen) {
        // Each call consumes one started intent from the shadow, so calls must come in the same
        // order as the taps that started them.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsBannerMarqueeAndNewsAndPagesOnByLastId() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View home = newsPage(main, 0);
        ListView list = home.findViewById(R.id.newsListView);
        ViewGroup marquee = home.findViewById(R.id.upMarView);
        // banner header, the pinned news, a page of 5, the footer
        Server.waitFor(() -> list.getCount() == 8 && marquee.getChildCount() == 3);
        // Position 1 is the pinned item and positions 2 to 6 hold the first page, titled 11 down
        // to 7.
        assertEquals("工会新闻12", title(list, 1));
        assertEquals("工会新闻7", title(list, 6));

        // Selecting the footer shows the end of the list, which asks for the next page after the
        // last shown id.
        list.setSelection(list.getCount() - 1);
        // page 2 brings 5 rows; the list may show its end again at once and fetch the last page too
        Server.waitFor(() -> list.getCount() >= 13);
        // Position 7 follows the five first-page rows at 2 to 6, so it is the first row of page 2,
        // titled 6.
        assertEquals("工会新闻6", title(list, 7));
        list.setSelection(list.getCount() - 1);
        // 14 rows are the header, the pinned item, 11 news rows and the footer, so the last page
        // adds a single row and the footer then reads loadFinished.
        Server.waitFor(() -> list.getCount() == 14);
        assertEquals(main.getString(R.string.loadFinished),
                ((TextView) home.findViewById(R.id.footerTextView)).getText().toString());

        String server = Server.get().url();
        // Position 2 is the first paged item; its id 11 goes into a page URL built on the server's
        // address.
        list.performItemClick(null, 2, 0);
        assertEquals(server + "/szgh_cms/views/news.html?id=11", opened(main, WebPageActivity.class).getStringExtra("page_url"));
        // The banner widget's first child is its inner ViewPager, whose adapter holds the 3
        // banners that the marquee's 3 children match.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(server + "/szgh_cms/views/news.html?banner=1", opened(main, WebPageActivity.class).getStringExtra("page_url"));
        // In both the banner and the marquee, entry i opens banner=i+1.
        marquee.getChildAt(1).performClick();
        assertEquals(server + "/szgh_cms/views/news.html?banner=2", opened(main, WebPageActivity.class).getStringExtra("page_url"));
    }

    @Test
    public void shortcutsNeedLogInForWebPagesAndHotlineTurnsOnCallMode() {
        StartPathTest.grantStorage();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = newsPage(main, 0).findViewById(R.id.newsListView);
        Server.waitFor(() -> list.getCount() == 8);

        // Signed out, the hotline stops at a log-in toast, while the sports shortcut opens search
        // and "more" checks the service tab.
        main.findViewById(R.id.ll_service_hotline).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_service_sports).performClick();
        opened(main, SearchActivity.class);
        main.findViewById(R.id.tv_home_service_more).performClick();
        assertEquals(R.id.tab_service, ((RadioGroup) main.findViewById(R.id.main_tab_bar)).getCheckedRadioButtonId());

        // After logIn, this same main screen opens web pages from its shortcuts, so they check the
        // session when tapped.
        logIn("13900000201");
        main.findViewById(R.id.ll_service_model).performClick();
        ShadowLooper.idleMainLooper();
        // This page URL is built on AppConfig.BASE_URL, not on the stub server's address.
        assertEquals(AppConfig.BASE_URL + "/lgh/views/workers_house/workers_searchO.html",
                opened(main, WebPageActivity.class).getStringExtra("page_url"));
        main.findViewById(R.id.ll_service_hotline).performClick();
        ShadowLooper.idleMainLooper();
        Intent hotline = opened(main, WebPageActivity.class);
        // The hotline page differs from the other shortcut pages by is_hide set to true.
        assertTrue(hotline.getBooleanExtra("is_hide", false));

        // Starting the page from that intent asks for the call-log permission and starts
        // CallService, the call mode in the test's name.
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, hotline).setup().get();
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(CallService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void newsPagesHaveBannerHeaderAndShowTheCacheWhenLoadingFails() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Each area's ids are offset by 100, so the pinned item is 12 on home, 112 on province and
        // 212 on city.
        for (int page = 0; page <= 2; page++) {
            View news = newsPage(main, page);
            ListView list = news.findViewById(R.id.newsListView);
            Server.waitFor(() -> list.getCount() == 8);
            assertEquals(1, list.getHeaderViewsCount());
            ViewPager banner = (ViewPager) ((ViewGroup) news.findViewById(R.id.convenientBanner)).getChildAt(0);
            // The banner adapter fills apart from the list, so it gets its own wait.
            Server.waitFor(() -> banner.getAdapter().getCount() == 3);
            list.performItemClick(null, 1, 0);
            assertEquals(Server.get().url() + "/szgh_cms/views/news.html?id=" + (page * 100 + 12),
                    opened(main, WebPageActivity.class).getStringExtra("page_url"));
        }

        // All three areas now load from a path whose requests fail; these static URLs stay changed
        // after this test.
        AppConfig.homeNewsUrl = AppConfig.provinceNewsUrl = AppConfig.cityNewsUrl = Server.get().url() + "/szgh_cms/service/news/gone.php";
        // A new main screen makes every page load again, now from the failing URL, so what it
        // shows comes from the rows cached above.
        MainTabActivity offline = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String[] names = {"工会", "省总工会", "市总工会"};
        for (int page = 0; page <= 2; page++) {
            View news = newsPage(offline, page);
            ListView list = news.findViewById(R.id.newsListView);
            View loading = news.findViewById(R.id.webLoadingView);
            // The loading view going away means the failed request has ended; the list still holds
            // the 8 cached rows.
            Server.waitFor(() -> loading.getVisibility() == View.GONE);
            assertEquals(8, list.getCount());
            assertEquals(names[page] + "新闻11", title(list, 2));
        }
    }

    @Test
    public void aLaterPageThatFailsKeepsThePagesShown() {
        String news = Server.get().url() + "/szgh_cms/service/news/";
        String[] urls = {AppConfig.provinceNewsUrl, AppConfig.cityNewsUrl};
        // One counter per area counts only the requests that carry last_id, that is, the pages
        // after the first.
        AtomicInteger[] later = {new AtomicInteger(), new AtomicInteger()};
        for (int a = 0; a < 2; a++) {
            String area = a == 0 ? "province" : "city";
            AtomicInteger asked = later[a];
            // the area's news, but the second later page asked for fails once
            Server.get().page("/szgh_cms/service/news/" + area + "_flaky.php", (fields, body, exchange) -> {
                String lastId = fields.get("last_id");
                // The second later request throws; the counter keeps rising, so the third and any
                // later requests pass.
                if (lastId != null && asked.incrementAndGet() == 2) {
                    throw new IllegalStateException("down");
                }
                // Forwards to the area's own news page, passing last_id on as a query parameter,
                // and returns its bytes as the reply.
                try (InputStream in = new URL(news + area + "_news.php" + (lastId == null ? "" : "?last_id=" + lastId)).openStream()) {
                    return in.readAllBytes();
                }
            });
        }
        // Home keeps its URL, so the loop below covers only pages 1 and 2.
        AppConfig.provinceNewsUrl = news + "province_flaky.php";
        AppConfig.cityNewsUrl = news + "city_flaky.php";
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        for (int page = 1; page <= 2; page++) {
            ListView list = newsPage(main, page).findViewById(R.id.newsListView);
            Server.waitFor(() -> list.getCount() == 8);
            // Scrolling to the end on every poll asks for a page again after the failed request,
            // until all 14 rows are shown.
            Server.waitFor(() -> {
                list.setSelection(list.getCount() - 1);
                return list.getCount() == 14;
            });
            // pages 2 and 3, then 3 again: the pages shown stay and are not asked for again
            assertEquals(3, later[page - 1].get());
        }
        // Restores the URLs saved above so later tests load each area's own news.
        AppConfig.provinceNewsUrl = urls[0];
        AppConfig.cityNewsUrl = urls[1];
    }
}
