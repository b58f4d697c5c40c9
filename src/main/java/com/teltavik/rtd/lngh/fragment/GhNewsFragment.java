/*
 * A news list screen with an optional banner header. The first time it is both created and
 * visible, it loads the first page of news from the news URL and, when a banner URL was given,
 * shows cached news and banner JSON from SecurePrefs before fetching fresh banner data. Each fetch
 * is a GET request run by an AsyncTask whose onPostExecute parses the body with fastjson, caches
 * it and rebinds the NewsAdapter, the banner carousel or the marquee. Scrolling to the bottom
 * requests the next page using the adapter's last news id, and a swipe refresh reloads everything.
 * Two idle flags decide when the refresh spinner stops.
 */
package com.teltavik.rtd.lngh.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.activity.SearchActivity;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.adapter.NewsAdapter;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.provider.model.QueryBannerResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryBannerResponseItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.UPMarqueeView;
import com.teltavik.rtd.lngh.widget.VpSwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GhNewsFragment extends V4BaseFragment {

    /**
     * A response with fewer items than this marks the end of the list. For example, if 3 items
     * come back, noMoreNews becomes true and the footer switches to the finished text.
     */
    private static int pageSize = 5;

    /**
     * Mirrors the visible hint set in setUserVisibleHint. It gates both the first load and
     * load-more paging.
     */
    protected boolean isVisibleToUser;
    /**
     * Read in onCreate from the "param1" argument. When it is null, no header, banner or marquee
     * is set up and list positions are not shifted.
     */
    private String bannerUrl;
    private String newsUrl;
    /**
     * Prepended to the fixed suffixes that name the news and banner cache entries in SecurePrefs,
     * so each fragment instance keeps its own cache.
     */
    private String cacheKeyPrefix;

    private VpSwipeRefreshLayout swipeRefreshLayout;
    private ConvenientBanner convenientBanner;
    private ArrayList<String> bannerImageUrls;

    private ListView listView;
    private NewsAdapter newsAdapter;
    RelativeLayout loadingView;
    RelativeLayout headerView;
    private ProgressBar footerProgress;
    private TextView footerText;

    /**
     * Set in onActivityCreated; tryLoadData refuses to load before this is true.
     */
    private boolean viewCreated;
    /**
     * Set when a short page arrives, and reset by swipe refresh; while true, the scroll listener
     * stops requesting pages.
     */
    private boolean noMoreNews;

    /**
     * Cleared when a banner request starts and set again in finishLoading. It starts true, so
     * without a banner URL only the news request decides when the spinner stops.
     */
    private boolean bannerIdle = true;
    private boolean newsIdle = true;

    /**
     * Makes loadData run at most once per instance, which also keeps the header view from being
     * added twice.
     */
    private boolean firstLoad = true;

    /**
     * The last parsed news response, from the cache or the network; showNews and appendNews read
     * it rather than taking a parameter.
     */
    QueryNewsResponseDTO newsResponse;

    /**
     * Its data list feeds the banner pages and captions, and its act list feeds the marquee, both
     * indexed by the same position as the views built from them.
     */
    QueryBannerResponseDTO bannerResponse;
    private UPMarqueeView marqueeView;
    private TextView serviceMoreView;
    private LinearLayout hotlineLayout;
    private LinearLayout staffLayout;
    private LinearLayout modelLayout;
    private LinearLayout sportsLayout;
    /**
     * Rebuilt on each setupBanner call, so the marquee never receives stale or duplicate views.
     */
    List<View> bannerViews = new ArrayList<>();
    /**
     * ListView positions count header views. When a banner URL is set, the header sits at position
     * 0, so tapping position 3 opens news item 2. Any exception from the lookup or the launch is
     * ignored.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // the banner header shifts positions by one
            int p =position;
            if (bannerUrl != null) {
                p = p -1;
            }
            try {
                openWebPage(newsAdapter.getNewsItem(p).redirect_url);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Created once per page by the creator in setupBanner. bannerLayout is only assigned in
     * createView, so bindView needs createView to have run on the same holder first.
     */
    public class BannerViewHolder implements Holder {
        private RelativeLayout bannerLayout;

        @Override
        public void UpdateUI(Context context, int position, Object data) {
            bindView(context, position, (String) data);
        }

        /**
         * Loads the page image URL through Glide with a placeholder and no transformation. The
         * caption comes from bannerResponse.data at the same position, which lines up because
         * bannerImageUrls is filled from that list in order.
         */
        public void bindView(final Context context, final int position, final String data) {
            ImageView img = (ImageView) bannerLayout.findViewById(R.id.bannerImgView);
            try {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.shape_all_glide_placeholder)
                        .dontTransform();
                Glide.with(context).load(data)
                        .apply(options).into(img);
                TextView t = (TextView) bannerLayout.findViewById(R.id.bannerTextView);
                t.setText(bannerResponse.data.get(position).pic_name);
            } catch (Exception e) {

            }
        }

        @Override
        public View createView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            bannerLayout = (RelativeLayout) inflater.inflate(R.layout.view_banner_item, null);
            return bannerLayout;
        }
    }

    /**
     * Attached in loadData, so paging only starts after the first load has been triggered.
     */
    private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            // totalItemCount includes the header and footer. With a header, 5 news rows and a
            // footer it is 7, so loading fires once position 6, the footer, is visible. newsIdle
            // keeps the repeated onScroll calls from starting a second request while one is
            // running.
            boolean loadMore =
                    isVisibleToUser
                    && !noMoreNews
                    && newsIdle
                    && (listView.getLastVisiblePosition() >= totalItemCount - 1);

            if (loadMore) {
                // The adapter's last news id becomes the last_id cursor, and the result is
                // appended rather than replacing the list.
                loadNews(newsAdapter.getLastNewsId());
            }
        }
    }

    // stops the refresh indicator once both requests have finished
    private void finishLoading(int n) {
        // Code 1 marks the news request done and code 2 the banner request. Any other value
        // changes no flag but still runs the check below.
        switch (n) {
            case 1:
                newsIdle = true;
                break;
            case 2:
                bannerIdle = true;
                break;
            default:
        }
        // If news finishes while the banner is still pending, the spinner keeps running until the
        // banner's onPostExecute also reports in.
        if (bannerIdle && newsIdle) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The target page is passed as the "page_url" extra, and the activity is started with a
     * fade-in transition.
     */
    private void openWebPage(String redirectUrl) {
        Intent intent = new Intent(getActivity(), WebPageActivity.class);
        intent.putExtra("page_url", redirectUrl);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
    }

    /**
     * Called once with cached data and again after each banner fetch, so it clears and rebuilds
     * both the carousel pages and the marquee each time.
     */
    private void setupBanner() {
        // If bannerResponse or its data is null, the loop throws and the exception is swallowed.
        // The URL list stays cleared, and the carousel is still configured with no pages.
        try {
            bannerImageUrls.clear();
            for (QueryBannerResponseItemDTO b : bannerResponse.data) {
                bannerImageUrls.add(b.pic_url);
            }
        } catch (Exception e) {

        }
        // Pages flip automatically every 3000 ms, with the two indicator images aligned to the
        // right.
        convenientBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public BannerViewHolder createHolder() {
                        return new BannerViewHolder();
                    }
                }, bannerImageUrls).setPageIndicator(new int[] {R.mipmap.flash_point_off, R.mipmap.flash_point_on})
                .startTurning(3000)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    QueryBannerResponseItemDTO b = bannerResponse.data.get(position);
                    String redirectUrl = b.redirect_url;
                    // The banner stays inert when its redirect value is null, empty or "0"; only
                    // other values open a page.
                    if (redirectUrl != null && !"".equals(redirectUrl) && !"0".equals(redirectUrl)) {
                        openWebPage(redirectUrl);
                    }
                } catch (Exception e) {

                }
            }
        });
        // marquee items from the act list
        try {
            // One layout is inflated per act item, and its image is loaded by Glide with the same
            // placeholder options as the carousel.
            bannerViews.clear();
            for (QueryBannerResponseItemDTO b : bannerResponse.act) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this.getActivity())
                                                    .inflate(R.layout.item_banner_view, null);
                ImageView img = (ImageView) layout.findViewById(R.id.iv_banner);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.shape_all_glide_placeholder)
                        .dontTransform();
                Glide.with(img).load(b.pic_url)
                        .apply(options).into(img);
                bannerViews.add(layout);

            }
            marqueeView.setViews(bannerViews);
            marqueeView.setOnItemClickListener(new UPMarqueeView.ItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // The marquee position indexes act directly, because bannerViews was built
                    // from act in the same order.
                    QueryBannerResponseItemDTO b = bannerResponse.act.get(position);
                    openWebPage(b.redirect_url);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the adapter's news with the current response, whereas appendNews adds to it. Top
     * news is replaced in both cases.
     */
    private void showNews() {
        if (newsResponse != null && newsResponse.data != null) {
            newsAdapter.setNews(newsResponse.data);
        }
        if (newsResponse != null && newsResponse.top_news != null) {
            newsAdapter.setTop(newsResponse.top_news);
        }
        newsAdapter.notifyDataSetChanged();
    }

    private void appendNews() {
        if (newsResponse != null && newsResponse.data != null) {
            newsAdapter.addNews(newsResponse.data);
        }
        if (newsResponse != null && newsResponse.top_news != null) {
            newsAdapter.setTop(newsResponse.top_news);
        }
        newsAdapter.notifyDataSetChanged();
    }

    private void onViewReady() {
    }

    /**
     * Loading needs three conditions: the view exists, the fragment is visible and no load has
     * happened yet. A visibility change that comes before the view exists is retried from
     * onResume.
     */
    private void tryLoadData() {
        if (viewCreated && isVisibleToUser && firstLoad) {
            loadData();
            firstLoad = false;
        }
    }

    /**
     * The network news request starts first, but its onPostExecute runs on the main thread after
     * this method returns. So the cached news shown here is always replaced later by any
     * successful network result.
     */
    private void loadData() {
        loadNews(null);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        if (bannerUrl != null) {
            try {
                newsResponse = JSON.parseObject(
                        SecurePrefs.getInstance().getValue(
                                cacheKeyPrefix + "d5f0c0bb4c761093"), QueryNewsResponseDTO.class);

            } catch (Exception e) {

            }
            showNews();

            try {
                bannerResponse = JSON.parseObject(
                        SecurePrefs.getInstance().getValue(
                                cacheKeyPrefix + "b4a13bf7f76e1889"), QueryBannerResponseDTO.class);

            } catch (Exception e) {

            }
            // The header is added only when a banner URL exists, which is why the item click
            // listener subtracts one only in that case.
            listView.addHeaderView(headerView);
            setupBanner();

            loadBanner();
        }
    }

    /**
     * Clears bannerIdle so a refresh can't stop the spinner before this request ends. The body is
     * read line by line and joined without line breaks, and null is returned on any I/O failure.
     */
    public void loadBanner() {
        bannerIdle = false;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    URL url = new URL(bannerUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    // Both the connect and read timeouts are 20 seconds, so a stalled server keeps
                    // the spinner up for at most about that long per phase.
                    connection.setReadTimeout(20000);
                    connection.setConnectTimeout(20000);
                    connection.setUseCaches(false);

                    connection.connect();

                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String lineStr;
                    while ((lineStr = reader.readLine()) != null) {
                        sb.append(lineStr);
                    }
                    return sb.toString();
                } catch (MalformedURLException e) {
                    LogUtils.e(CommonUtils.stackTraceToString(e));
                } catch (IOException e) {
                    LogUtils.e(CommonUtils.stackTraceToString(e));
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        LogUtils.e(CommonUtils.stackTraceToString(e));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs before the null check so that a failed request still lets the refresh
                // spinner stop.
                finishLoading(2);
                if (result == null) {
                    return;
                }
                try {
                    // The raw body is cached before parsing. If parsing throws, bannerResponse
                    // keeps its previous value and setupBanner rebuilds from that.
                    SecurePrefs.getInstance().putValue(
                            cacheKeyPrefix + "b4a13bf7f76e1889", result);
                    bannerResponse = JSON.parseObject(result, QueryBannerResponseDTO.class);

                } catch (Exception e) {

                }
                setupBanner();
            }
        }.execute();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            default:
        }
    }

    /**
     * A null lastId requests the first page, caches the body and replaces the list. Otherwise
     * "?last_id=" plus the id is appended to the news URL and the result is appended to the list.
     */
    public void loadNews(final String lastId) {
        newsIdle = false;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    String urlStr = newsUrl;
                    if (lastId != null) {
                        urlStr = urlStr + "?last_id=" + lastId;
                    }
                    LogUtils.v("url : " + urlStr);
                    URL url = new URL(urlStr);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    connection.setReadTimeout(20000);
                    connection.setConnectTimeout(20000);
                    connection.setUseCaches(false);

                    connection.connect();

                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String lineStr;
                    while ((lineStr = reader.readLine()) != null) {
                        sb.append(lineStr);
                    }
                    return sb.toString();
                } catch (MalformedURLException e) {
                    LogUtils.e(CommonUtils.stackTraceToString(e));
                } catch (IOException e) {
                    LogUtils.e(CommonUtils.stackTraceToString(e));
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        LogUtils.e(CommonUtils.stackTraceToString(e));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Hides the initial loading overlay whether or not the request succeeded.
                loadingView.setVisibility(View.GONE);
                finishLoading(1);
                try {
                    if (result != null) {
                        newsResponse = JSON.parseObject(result, QueryNewsResponseDTO.class);
                        // A response without data throws here and is swallowed by the catch, so
                        // nothing is shown or cached for it.
                        if (newsResponse.data.size() < pageSize) {
                            noMoreNews = true;
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getString(R.string.loadFinished));
                        }

                        // Only first pages are cached, so the cache always holds the latest first
                        // page, which is what loadData shows next time.
                        if (lastId == null) {
                            SecurePrefs.getInstance().putValue(
                                    cacheKeyPrefix + "d5f0c0bb4c761093", result);
                            showNews();
                        } else {
                            appendNews();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.execute();
    }

    /**
     * Sends a local broadcast carrying the page URL and the is_hide flag; whoever registered for
     * that action decides how to show it.
     */
    public void showWebView(String url, boolean isHide) {
        Intent intent = new Intent();
        intent.setAction("broadcast_show_web_view");
        intent.putExtra("page_url", url);
        intent.putExtra("is_hide", isHide);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * param1 is the banner URL, param2 the news URL and param3 the cache key prefix, as read back
     * in onCreate.
     */
    public static GhNewsFragment newInstance(String param1, String param2, String param3) {
        GhNewsFragment fragment = new GhNewsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onFragmentHidden() {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Allows tryLoadData to proceed; onViewReady itself does nothing.
        viewCreated = true;
        onViewReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bannerUrl = getArguments().getString("param1");
            newsUrl = getArguments().getString("param2");
            cacheKeyPrefix = getArguments().getString("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_gh_news, container, false);

        loadingView = (RelativeLayout) fragmentView.findViewById(R.id.webLoadingView);

        // The header is inflated without a parent and is only attached to the list later, in
        // loadData.
        headerView = (RelativeLayout) getActivity().getLayoutInflater()
                                                   .inflate(R.layout.view_news_header_banner, null);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        marqueeView       = (UPMarqueeView) headerView.findViewById(R.id.upMarView);
        serviceMoreView = (TextView) headerView.findViewById(R.id.tv_home_service_more);

        //四个按钮
        hotlineLayout = (LinearLayout) headerView.findViewById(R.id.ll_service_hotline);
        staffLayout = (LinearLayout) headerView.findViewById(R.id.ll_service_staff);
        modelLayout = (LinearLayout) headerView.findViewById(R.id.ll_service_model);
        sportsLayout = (LinearLayout) headerView.findViewById(R.id.ll_service_sports);

        // Posts an event with code 22229 and "success" to the shared EventBus; subscribers
        // elsewhere react to it.
        serviceMoreView.setOnClickListener(v -> {
            EventData eventData = new EventData(22229, "success");
            EventBus.getInstance().post(eventData);
        });

        // The hotline, staff and model entries require a logged-in session and otherwise only show
        // a short toast.
        hotlineLayout.setOnClickListener(v -> {
            if (SessionStore.getInstance().isLoggedIn()) {
                showWebView(AppConfig.BASE_URL + "/lgh/views/12351_hotline/index.html", true);
            } else {
                Toast.makeText(this.getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
            }
        });

        staffLayout.setOnClickListener(v -> {
            if (SessionStore.getInstance().isLoggedIn()) {
                Intent intent = new Intent();
                // Unlike the other entries, this one broadcasts an action with no URL; its
                // receiver chooses what to show.
                intent.setAction("broadcast_show_staff_book_store_scene");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else {
                Toast.makeText(this.getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
            }
        });

        modelLayout.setOnClickListener(v -> {
            if (SessionStore.getInstance().isLoggedIn()) {
                showWebView(AppConfig.BASE_URL + "/lgh/views/workers_house/workers_searchO.html", true);
            } else {
                Toast.makeText(this.getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
            }
        });

        // This entry opens SearchActivity directly, without a login check.
        sportsLayout.setOnClickListener(v -> {
            startActivity(new Intent(this.getActivity(), SearchActivity.class));
            getActivity().overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
        });

        listView =(ListView) fragmentView.findViewById(R.id.newsListView);
        newsAdapter = new NewsAdapter(getActivity());

        //listview footer
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_listview_footer, null);
        footerProgress = (ProgressBar) v.findViewById(R.id.listViewFooterProgress);
        footerText = (TextView) v.findViewById(R.id.footerTextView);
        listView.addFooterView(v);
        // The footer starts in its loading state, and the response handler switches it to the
        // finished text once a short page arrives.
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(getString(R.string.loadingOrderRecord));
        noMoreNews = false;

        //end listview footer

        listView.setOnItemClickListener(itemClickListener);

        swipeRefreshLayout = (VpSwipeRefreshLayout) fragmentView.findViewById(R.id.homePageSwipeRefreshLayout);

        //init banner images
        bannerImageUrls = new ArrayList<String>();

        // The adapter is set before any header is added, because the header is only attached later
        // in loadData.
        listView.setAdapter(newsAdapter);

        // The refresh spinner cycles through these five colours.
        swipeRefreshLayout.setColorSchemeColors(
                0xFF0099CC, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800
        );
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads the first page and resets paging state and the footer. The banner is
                // refetched only when a banner URL exists, which keeps the idle flags consistent
                // with what was started.
                loadNews(null);
                noMoreNews = false;
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(getString(R.string.loadingOrderRecord));
                if (bannerUrl != null) {
                    loadBanner();
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies a true hint on resume so that a hint delivered before the view existed still
        // triggers tryLoadData.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            tryLoadData();
        } else {
            this.isVisibleToUser = false;
            onFragmentHidden();
        }
    }
}
