/*
 * Shows a news list with an optional image banner header, fetching both over HTTP GET in
 * AsyncTasks, parsing them with fastjson and caching the raw text in SecurePrefs under keys built
 * from cacheKeyPrefix. The first load runs once, after the activity is created and the fragment is
 * visible to the user. Pull-to-refresh reloads page one and the banner, and scrolling to the
 * footer fetches the next page by the last news id. bannerIdle and newsIdle track the two requests
 * so the refresh spinner stops only after both finish. Taps on a banner page or a news row open
 * its redirect URL in WebPageActivity.
 */
package com.teltavik.rtd.lngh.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.adapter.NewsAdapter;
import com.teltavik.rtd.lngh.provider.model.QueryBannerResponseDTO;
import com.teltavik.rtd.lngh.provider.model.QueryBannerResponseItemDTO;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseDTO;
import com.teltavik.rtd.lngh.widget.VpSwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 *
 * Use the {@link GhNewsCityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GhNewsCityFragment extends V4BaseFragment {

  /**
   * Banner endpoint from the first factory argument; when null, no header is added, no banner
   * request is made and list positions need no shift.
   */
  private String bannerUrl;
  /**
   * News endpoint; any page after the first is requested by appending ?last_id=<id>.
   */
  private String newsUrl;
  /**
   * Prefixed to the fixed cache keys, so instances with different prefixes keep separate cached
   * banner and news JSON.
   */
  private String cacheKeyPrefix;

  /**
   * Latest parsed responses, read by setupBanner, the banner click handler, BannerHolder and
   * showNews; an exception while parsing leaves the previous value in place.
   */
  QueryBannerResponseDTO bannerResponse;
  QueryNewsResponseDTO newsResponse;

  /**
   * Both must be true, together with initPending, before tryInitialLoad fetches anything;
   * userVisible also gates scroll loading.
   */
  private boolean activityCreated;
  protected boolean userVisible;

  private ConvenientBanner banner;
  RelativeLayout headerView;
  private ArrayList<String> bannerImageUrls;
  private VpSwipeRefreshLayout swipeRefreshLayout;
  private ListView newsListView;
  private NewsAdapter newsAdapter;
  private ProgressBar footerProgress;
  private TextView footerText;
  RelativeLayout loadingView;
  /**
   * Set when a page comes back shorter than minPageSize; it stops ScrollLoadListener from
   * requesting more until a pull-to-refresh clears it.
   */
  private boolean noMoreData;
  /**
   * A page with fewer items than this, for example 2 when the limit is 3, is treated as the last
   * one.
   */
  private static int minPageSize = 3;

  /**
   * False while the matching request is in flight; newsIdle also keeps scrolling from starting a
   * second news request at the same time.
   */
  private boolean bannerIdle = true;
  private boolean newsIdle = true;

  /**
   * Code 1 marks the news request done and code 2 the banner request, while any other code changes
   * nothing but still rechecks. For example, after a refresh with a banner, news finishing first
   * leaves bannerIdle false and the spinner running until the banner returns.
   */
  private void finishRefresh(int code) {
    switch (code) {
      case 1:
        newsIdle = true;
        break;
      case 2:
        bannerIdle = true;
        break;
      default:
        break;
    }
    if (bannerIdle && newsIdle) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Starts WebPageActivity with the URL as the page_url extra and swaps in a fade-in transition.
   */
  private void openWebPage(String url) {
    Intent intent = new Intent(getActivity(), WebPageActivity.class);
    intent.putExtra("page_url", url);
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.sc_act_fade_in, R.anim.sc_act_null);
  }

  /**
   * Rebuilds the page list from bannerResponse.data; the list is cleared first, so a null response
   * or null data yields an empty banner rather than stale images.
   */
  private void setupBanner() {
    try {
      bannerImageUrls.clear();
      for (QueryBannerResponseItemDTO item : bannerResponse.data) {
        bannerImageUrls.add(item.pic_url);
      }
    } catch (Exception ignored) {
    }

    // Each page is bound by a BannerHolder, and pages flip every 3000 ms with dot indicators
    // aligned right.
    banner.setPages(
        new CBViewHolderCreator() {
          @Override
          public Holder createHolder() {
            return newHolder();
          }
          public BannerHolder newHolder() {
            return new BannerHolder();
          }
        },
        bannerImageUrls)
        .setPageIndicator(new int[]{R.mipmap.flash_point_off,
            R.mipmap.flash_point_on}).startTurning(3000)
        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
        .setOnItemClickListener(new OnItemClickListener() {
          @Override
          public void onItemClick(int position) {
            try {
              // The position indexes bannerResponse.data in the same order bannerImageUrls was
              // built from; a null, empty or "0" redirect opens nothing, and any lookup failure is
              // ignored.
              String url = bannerResponse.data.get(position).redirect_url;
              if (url != null && !"".equals(url) && !"0".equals(url)) {
                openWebPage(url);
              }
            } catch (Exception ignored) {
            }
          }
        });

  }

  /**
   * Replaces the adapter's list with the current page and its top news, each only when present,
   * then redraws.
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

  /**
   * Same as showNews except that the page is added after the existing items; it is used for pages
   * fetched by last_id.
   */
  private void appendNews() {
    if (newsResponse != null && newsResponse.data != null) {
      newsAdapter.addNews(newsResponse.data);
    }
    if (newsResponse != null && newsResponse.top_news != null) {
      newsAdapter.setTop(newsResponse.top_news);
    }
    newsAdapter.notifyDataSetChanged();
  }

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // the banner header takes the first list position
      if (bannerUrl != null) {
        // For example, with the header present, tapping list position 3 opens news item 2.
        position--;
      }

      // Any exception from the lookup or from opening the page is ignored, so a tap with no
      // matching item does nothing.
      try {
        openWebPage(newsAdapter.getNewsItem(position).redirect_url);
      } catch (Exception ignored) {
      }

    }
  };

  private void onReady() {
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment GhNewsCityFragment.
   */
  public static GhNewsCityFragment newInstance(String param1, String param2, String param3) {
    // The three strings become the banner URL, the news URL and the cache key prefix in onCreate;
    // passing null as the first gives a list with no banner.
    GhNewsCityFragment fragment = new GhNewsCityFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    args.putString("param2", param2);
    args.putString("param3", param3);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, all three values stay null.
    if (getArguments() != null) {
      bannerUrl = getArguments().getString("param1");
      newsUrl = getArguments().getString("param2");
      cacheKeyPrefix = getArguments().getString("param3");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_gh_news, container, false);

    loadingView = (RelativeLayout) view.findViewById(R.id.webLoadingView);
    // The header is inflated here but added to the list only by loadInitialData, and only when
    // bannerUrl is set.
    headerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_news_header, null);
    banner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
    newsListView = (ListView) view.findViewById(R.id.newsListView);
    newsAdapter = new NewsAdapter(getActivity());
    View footer = getActivity().getLayoutInflater().inflate(R.layout.view_listview_footer, null);
    footerProgress = (ProgressBar) footer.findViewById(R.id.listViewFooterProgress);
    footerText = (TextView) footer.findViewById(R.id.footerTextView);
    // The footer doubles as the load-more indicator: it shows a spinner and loading text until a
    // short page switches it to the finished text.
    newsListView.addFooterView(footer);
    footerProgress.setVisibility(View.VISIBLE);
    footerText.setText(getString(R.string.loadingOrderRecord));
    noMoreData = false;
    newsListView.setOnItemClickListener(itemClickListener);

    newsListView.setOnScrollListener(new ScrollLoadListener());

    swipeRefreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.homePageSwipeRefreshLayout);
    // Created here because setupBanner needs it, and setupBanner runs only after this view exists.
    bannerImageUrls = new ArrayList<>();
    newsListView.setAdapter(newsAdapter);
    swipeRefreshLayout.setColorSchemeColors(
        Color.rgb(0, 153, 204),
        Color.rgb(255, 68, 68),
        Color.rgb(102, 153, 0),
        Color.rgb(170, 102, 204),
        Color.rgb(255, 136, 0)
    );
    // Refresh reloads page one and clears the end-of-list state; resetting noMoreData after
    // calling loadNews still works, because onPostExecute runs later on the same main thread. The
    // banner reloads only when bannerUrl is set; otherwise bannerIdle stays true.
    swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            loadNews(null);
            noMoreData = false;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(getString(R.string.loadingOrderRecord));
            if (bannerUrl != null) {
              loadBanner();
            }
          }
        }
    );


    return view;
  }

  /**
   * Runs loadInitialData at most once, on the first call made after the activity is created while
   * the fragment is visible. initPending then blocks repeats, which keeps the header from being
   * added twice. onActivityCreated does not call this, so the load waits for setUserVisibleHint,
   * which onResume fires again.
   */
  private void tryInitialLoad() {
    if (activityCreated && userVisible && initPending) {
      loadInitialData();
      initPending = false;
    }
  }

  private boolean initPending = true;

  /**
   * Starts page one and, when there is a banner, adds the header and sets up the banner from
   * whatever bannerResponse holds before fetching it.
   */
  private void loadInitialData() {

    loadNews(null);
    if (bannerUrl != null) {
      newsListView.addHeaderView(headerView);
      setupBanner();
      loadBanner();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Only records the state; the first fetch is triggered from setUserVisibleHint.
    activityCreated = true;

    onReady();
  }

  public void loadBanner() {
    // Cleared before the task starts, so a refresh spinner stays up until onPostExecute reports
    // code 2.
    bannerIdle=false;
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection connection = null;

        try {
          // Lines are joined without separators, which the JSON parser tolerates; a malformed URL
          // or any I/O failure returns null, and the finally block closes the reader before
          // disconnecting.
          URL url = new URL(bannerUrl);
          connection = (HttpURLConnection) url.openConnection();
          connection.setRequestMethod("GET");
          connection.setRequestProperty("Content-Type", "application/octet-stream");

          connection.setDoOutput(false);
          connection.setDoInput(true);
          // The read and the connect each time out after 20 seconds.
          connection.setReadTimeout(20000);
          connection.setConnectTimeout(20000);
          connection.setUseCaches(false);

          connection.connect();
          bufferedReader = new BufferedReader(
              new InputStreamReader(connection.getInputStream(), "UTF-8"));

          String readLine;
          while ((readLine = bufferedReader.readLine()) != null) {
            sb.append(readLine);
          }
        } catch (MalformedURLException e) {
          LogUtils.e(CommonUtils.stackTraceToString(e));
          return null;
        } catch (IOException e) {
          LogUtils.e(CommonUtils.stackTraceToString(e));
          return null;
        } finally {
          try {
            if (bufferedReader != null) {
              bufferedReader.close();
            }
            if (connection != null) {
              connection.disconnect();
            }
          } catch (IOException e) {
            LogUtils.e(CommonUtils.stackTraceToString(e));
          }
        }

        return sb.toString();
      }

      @Override
      protected void onPostExecute(String result) {
        // Called even when the request failed, so a failed banner request does not keep the
        // spinner running.
        finishRefresh(2);
        if (result != null) {
          try {
            // The raw text is stored before parsing, and loadNews reads it back from this key when
            // its first page fails.
            SecurePrefs.getInstance().putValue(cacheKeyPrefix + "b4a13bf7f76e1889", result);

            bannerResponse = JSON.parseObject(result, QueryBannerResponseDTO.class);
          } catch (Exception ignored) {
          }
          // Runs even if parsing threw, and then redraws from the previous bannerResponse.
          setupBanner();
        }
      }
    }.execute();
  }

  /**
   * A null last_id fetches page one and replaces the list; any other value fetches the page after
   * that id and appends it.
   */
  public void loadNews(final String last_id) {
    newsIdle = false;
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection connection = null;
        // For example, last_id "120" requests newsUrl?last_id=120.
        String urlString = newsUrl;
        if (last_id != null) {
          urlString += "?last_id=" + last_id;
        }

        LogUtils.v("url : " + urlString);
        try {
          URL url = new URL(urlString);
          connection = (HttpURLConnection) url.openConnection();
          connection.setRequestMethod("GET");
          connection.setRequestProperty("Content-Type", "application/octet-stream");

          connection.setDoOutput(false);
          connection.setDoInput(true);
          connection.setReadTimeout(20000);
          connection.setConnectTimeout(20000);
          connection.setUseCaches(false);

          connection.connect();
          bufferedReader = new BufferedReader(
              new InputStreamReader(connection.getInputStream(), "UTF-8"));

          String readLine;
          while ((readLine = bufferedReader.readLine()) != null) {
            sb.append(readLine);
          }
        } catch (MalformedURLException e) {
          LogUtils.e(CommonUtils.stackTraceToString(e));
          return null;
        } catch (IOException e) {
          LogUtils.e(CommonUtils.stackTraceToString(e));
          return null;
        } finally {
          try {
            if (bufferedReader != null) {
              bufferedReader.close();
            }
            if (connection != null) {
              connection.disconnect();
            }
          } catch (IOException e) {
            LogUtils.e(CommonUtils.stackTraceToString(e));
          }
        }
        return sb.toString();
      }

      @Override
      protected void onPostExecute(String result) {
        // Hides the initial loading overlay after any result, whether the request succeeded or
        // failed.
        loadingView.setVisibility(View.GONE);
        finishRefresh(1);
        if (result != null) {
          try {

            newsResponse = JSON.parseObject(result, QueryNewsResponseDTO.class);
            // With minPageSize 3, a page of 2 items sets noMoreData and shows the finished text in
            // the footer; a null data list throws here, the exception is caught below and nothing
            // is shown.
            if (newsResponse.data.size() < minPageSize) {
              noMoreData = true;
              footerProgress.setVisibility(View.GONE);
              footerText.setText(getString(R.string.loadFinished));
            }
            // Only page one is cached, and only page one replaces the list.
            if (last_id == null) {
              SecurePrefs.getInstance().putValue(cacheKeyPrefix + "d5f0c0bb4c761093", result);
              showNews();
            } else {

              appendNews();
            }
          } catch (Exception ignored) {
          }
        } else if (last_id == null) {
          // When the first page fails, news and banner data are restored from the cache (a later
          // page that fails leaves the list as it is); setupBanner is not called, so the restored
          // banner stays off screen until it is next set up.
          try {
            String newsJson = SecurePrefs.getInstance().getValue(cacheKeyPrefix + "d5f0c0bb4c761093");
            newsResponse = JSON.parseObject(newsJson, QueryNewsResponseDTO.class);
          } catch (Exception ignored) {
          }
          try {
            String bannerJson = SecurePrefs.getInstance().getValue(cacheKeyPrefix + "b4a13bf7f76e1889");
            bannerResponse = JSON.parseObject(bannerJson, QueryBannerResponseDTO.class);
          } catch (Exception ignored) {
          }

          // showNews skips a null newsResponse, so a missing cache just redraws the current list.
          showNews();
        }
      }
    }.execute();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  protected void onUserInvisible() {
  }

  /**
   * Sends a true hint again, so a fragment that was already visible before its activity was
   * created still gets tryInitialLoad once it resumes.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (getUserVisibleHint()) {
      setUserVisibleHint(true);
    }

  }

  /**
   * Mirrors the hint into userVisible; becoming visible tries the one-time initial load.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (getUserVisibleHint()) {
      userVisible = true;
      tryInitialLoad();
    } else {
      userVisible = false;
      onUserInvisible();
    }
  }

  @Override
  protected void onViewClick(View v) {
    switch (v.getId()) {
      default:
        break;
    }
  }

  /**
   * Requests the next page once the last visible position reaches the final row, which is the
   * footer, while the fragment is visible, more pages remain and no news request is in flight. For
   * example, a header, 10 news rows and the footer make 12 rows, so last visible position 11 calls
   * loadNews with the adapter's last news id.
   */
  private final class ScrollLoadListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if (userVisible && !noMoreData && newsIdle && newsListView.getLastVisiblePosition() >= totalItemCount - 1) {
        loadNews(newsAdapter.getLastNewsId());
      }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

  }

  /**
   * Holds one banner page's view; createView inflates it, and UpdateUI binds the image URL and
   * caption for a position.
   */
  public class BannerHolder implements Holder {
    private RelativeLayout itemView;

    public BannerHolder() {
    }

    @Override
    public View createView(Context context) {
      itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_banner_item, null);
      return itemView;
    }

    @Override
    public void UpdateUI(Context context, int position, Object data) {
      bindImage(context, position, (String) data);
    }

    /**
     * Loads the image URL with Glide and takes the caption from bannerResponse.data at the same
     * position; if that entry is missing, the caption text stays as it was.
     */
    public void bindImage(Context context, int position, String data) {
      ImageView imgView = (ImageView) itemView.findViewById(R.id.bannerImgView);
      Glide.with(context).load(data).into(imgView);
      try {
        TextView textView = (TextView) itemView.findViewById(R.id.bannerTextView);
        textView.setText(bannerResponse.data.get(position).pic_name);
      } catch (Exception ignored) {
      }
    }
  }

}
