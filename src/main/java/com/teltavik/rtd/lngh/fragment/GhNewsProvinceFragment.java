/*
 * Shows a news list and, when a banner URL is given, an image banner above it. Each request is an
 * HTTP GET on a background AsyncTask, and the JSON that comes back is parsed with fastjson into
 * DTOs on the UI thread. The first news page and the banner are cached in SecurePrefs, and that
 * cache is read back only when the first news page fails. Later pages are requested with a last_id
 * cursor when the list is scrolled to its end, and pull-to-refresh reloads the first page. The
 * flags newsReady and bannerReady are shared by both loaders: the refresh spinner stops only when
 * both are true, and newsReady also blocks paging while a news request is in flight.
 */
package com.teltavik.rtd.lngh.fragment;

import android.content.Context;
import android.content.Intent;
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
 * News tab that loads a paged news list plus, when bannerUrl is set, a banner header; it loads
 * lazily once the fragment is both created and visible to the user.
 */
public class GhNewsProvinceFragment extends V4BaseFragment {
	
    /**
     * Argument keys: onCreate reads param1 as bannerUrl, param2 as newsUrl and param3 as
     * cachePrefix.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    
    /**
     * Page-size threshold: a response whose data holds fewer items ends paging. For example, 2
     * items is below 3, so noMoreData is set and the footer shows the finished text.
     */
    private static int pageSize = 3;

    /**
     * When null, no banner header is added, the banner is never loaded, and item click positions
     * are not shifted.
     */
    private String bannerUrl;
    private String newsUrl;
    /**
     * Prepended to fixed suffixes to form the SecurePrefs keys for the cached news and banner
     * JSON.
     */
    private String cachePrefix;
    
    RelativeLayout loadingView;
    
    private ConvenientBanner banner;
    private ArrayList<String> bannerUrls;
    private ListView newsListView;
    private NewsAdapter adapter;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Set when a short page arrives and cleared on refresh; while true, scrolling requests no
     * further pages.
     */
    private boolean noMoreData;
    /**
     * Each ready flag is true when no request of its kind is running; loadNews and loadBanner set
     * them false and finishLoading sets them true again.
     */
    private boolean newsReady = true;
    private boolean bannerReady = true;
    protected boolean userVisible;
    /**
     * Cleared after initData runs, so the initial load happens once per fragment instance.
     */
    private boolean initPending = true;
    private boolean created;
    
    /**
     * The last parsed responses; bannerResponse is also read by setupBanner's click listener and
     * by BannerHolder for captions.
     */
    QueryNewsResponseDTO newsResponse;
    QueryBannerResponseDTO bannerResponse;

    RelativeLayout bannerContainer;
    
    private VpSwipeRefreshLayout refreshLayout;
    
    public GhNewsProvinceFragment() {
    	
    }
    
    public static GhNewsProvinceFragment newInstance(String param1, String param2, String param3) {
        GhNewsProvinceFragment fragment = new GhNewsProvinceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Type 1 marks news done and type 2 marks the banner done. For example, on a refresh with a
	 * banner, news finishing first leaves bannerReady false, so the spinner keeps turning until
	 * the banner task finishes.
	 */
	private void finishLoading(int type) {
		switch (type) {
		case 1:
			newsReady = true;
			break;
		case 2:
			bannerReady = true;
			break;
		}
		if (newsReady && bannerReady) {
			refreshLayout.setRefreshing(false);
		}
	}
    
    private void openUrl(String url) {
		Intent intent = new Intent(getActivity(), WebPageActivity.class);
		intent.putExtra("page_url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.sc_act_fade_in, R.anim.sc_act_null);
	}
    
	/**
	 * Rebuilds bannerUrls from bannerResponse before handing it to the banner. When bannerResponse
	 * is still null, as on the call from initData, the exception is swallowed after the list has
	 * been cleared, so the banner gets an empty page list. Pages auto-turn every 3000 ms.
	 */
	private void setupBanner() {
		try {
			bannerUrls.clear();
			for (QueryBannerResponseItemDTO dto : bannerResponse.data) {
				bannerUrls.add(dto.pic_url);
			}
		} catch (Exception e) {
			;
		}
		
		banner.setPages(
				new CBViewHolderCreator() {
					@Override
					public BannerHolder createHolder() {
						return new BannerHolder();
					}
				}, bannerUrls)
				.setPageIndicator(
						new int[] { R.mipmap.flash_point_off,
								R.mipmap.flash_point_on })
				.startTurning(3000)
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						try {
							// Banner pages come from bannerResponse.data in the same order, so the
							// position indexes it directly; a redirect of null, empty or "0" opens
							// nothing.
							String redirect_url = bannerResponse.data.get(position).redirect_url;
							if (null != redirect_url && !"".equals(redirect_url)
									&& !"0".equals(redirect_url)) {
								openUrl(redirect_url);
							}
						} catch (Exception e) {
							;
						}
					}
				});
	}
	
    /**
     * Used for a first page: data goes through setNews, whereas appendNews uses addNews; top_news
     * is passed to setTop in both.
     */
    private void showNews() {
		if (newsResponse != null && newsResponse.data != null) {
			adapter.setNews(newsResponse.data);
		}
		if (newsResponse != null && newsResponse.top_news != null) {
			adapter.setTop(newsResponse.top_news);
		}

		adapter.notifyDataSetChanged();
	}

	private void appendNews() {
		if (newsResponse != null && newsResponse.data != null) {
			adapter.addNews(newsResponse.data);
		}
		if (newsResponse != null && newsResponse.top_news != null) {
			adapter.setTop(newsResponse.top_news);
		}

		adapter.notifyDataSetChanged();
	}

	private void onViewReady() {
    }

    /**
     * All three conditions are needed. If the visibility hint arrives before onActivityCreated,
     * nothing loads until setUserVisibleHint runs again, for example from onResume.
     */
    private void tryInitialLoad() {
		if (created && userVisible && initPending) {
			initData();
			initPending = false;
		}
	}

	/**
	 * The banner header is added before loadBanner so it is part of the list when results arrive;
	 * it is added only when bannerUrl is set, which the item click offset relies on.
	 */
	private void initData() {
		loadNews(null);
		if(null != bannerUrl) {
	        newsListView.addHeaderView(bannerContainer);
			// At this point bannerResponse is usually null, so this sets empty pages; loadBanner
			// calls setupBanner again once its data arrives.
			setupBanner();
			loadBanner();
		}
	}

	@Override
	protected void onViewClick(View view) {
		int id = view.getId();
	}

	/**
	 * totalItemCount includes the header and the footer. For example, with a header, 3 news rows
	 * and a footer (5 items), the next page is requested once position 4, the footer, is visible.
	 * onScroll fires repeatedly, and newsReady stops duplicate requests while one is pending.
	 */
	private final class NewsScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (userVisible
					&& noMoreData == false
					&& newsReady == true
					&& (newsListView.getLastVisiblePosition() >= totalItemCount - 1)) {
				loadNews(adapter.getLastNewsId());
			}
		}
	}
	
	/**
	 * ListView positions count the banner header, so with a banner the first news row arrives as 1
	 * and is shifted to 0. Any exception from the lookup or from opening the page is swallowed.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(null != bannerUrl) {
				--position; // 有 HeaderView的情况.
			}
			try {
				openUrl(adapter.getNewsItem(position).redirect_url);
			} catch (Exception e) {
				;
			}
		}
	};
    
	/**
	 * One holder per banner page: createView inflates and keeps rootView, and UpdateUI casts the
	 * page data to a String from bannerUrls. The caption comes from bannerResponse.data at the
	 * same position, and a failure there leaves the text unchanged.
	 */
	public class BannerHolder implements Holder {  
        private RelativeLayout rootView;
        
        @Override  
        public void UpdateUI(Context context, int position, Object data) {
        	bindView(context, position, (String)data);
        }

		public void bindView(Context context, int position, String pic_url) {
			ImageView imgView = (ImageView) rootView.findViewById(R.id.bannerImgView);
	        Glide.with(context)
				.load(pic_url)
				.into(imgView);
	        try {
		        TextView textView = (TextView) rootView.findViewById(R.id.bannerTextView);
		        textView.setText(bannerResponse.data.get(position).pic_name);
	        } catch(Exception e) {
	        	;
	        }
		}
		
		@Override
		public View createView(Context context) {
			rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_banner_item, null);
            return rootView;  
		}  
    }
	
	/**
	 * Fetches bannerUrl off the UI thread with 20-second connect and read timeouts. Any I/O
	 * failure returns null, so onPostExecute only stops the banner part of the spinner and keeps
	 * the old banner.
	 */
	public void loadBanner() {
		bannerReady = false;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
		        BufferedReader reader = null;
		        StringBuilder sb = new StringBuilder();
		        HttpURLConnection connection = null;
		        try {
		            URL url = new URL(bannerUrl);
		            connection = (HttpURLConnection) url.openConnection();
		            connection.setRequestMethod("GET");
		            connection.setRequestProperty("Content-Type",
		                    "application/octet-stream");
		            connection.setDoOutput(false);
		            connection.setDoInput(true);
		            connection.setReadTimeout(20000);
		            connection.setConnectTimeout(20000);
		            connection.setUseCaches(false);
		            connection.connect();
		            reader = new BufferedReader(new InputStreamReader(
		                    connection.getInputStream(), "UTF-8"));
		            // Lines are joined without separators, which is harmless for JSON but drops
		            // line breaks inside the body.
		            String line = "";
		            while ((line = reader.readLine()) != null) {
		                sb.append(line);
		            }
		            return sb.toString();
		        } catch (MalformedURLException e) {
		            LogUtils.e(CommonUtils.stackTraceToString(e));
		        } catch (IOException e) {
			        LogUtils.e(CommonUtils.stackTraceToString(e));
		        } finally {
		            // Runs on success and on failure, so the reader and the connection are
		            // released either way.
		            try {
		                if (reader != null)
		                    reader.close();
		                if (connection != null)
		                    connection.disconnect();
		            } catch (IOException e) {
		                LogUtils.e(CommonUtils.stackTraceToString(e));
		            }
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(String json) {
				// Called before the null check, so a failed request still lets the refresh spinner
				// stop.
				finishLoading(2);
				
				if (null != json) {
					try {
						// Stored before parsing under the banner cache key that loadNews reads
						// back when the first news page fails. If parsing throws, bannerResponse
						// keeps its previous value and setupBanner shows that.
						SecurePrefs.getInstance().putValue(cachePrefix + "b4a13bf7f76e1889", json);

						bannerResponse = JSON.parseObject(json, QueryBannerResponseDTO.class);
					} catch(Exception e) {
						;
					}
					setupBanner();
				}
			}
		}.execute();
	}
	/**
	 * @param lastId 如果为null，加载第一页；否则加载 lastId 之后一页
	 */
	public void loadNews(final String lastId) {
		// Cleared before the task starts, so scroll paging is blocked until onPostExecute calls
		// finishLoading(1).
		newsReady = false;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
		        BufferedReader reader = null;
		        StringBuilder sb = new StringBuilder();
		        HttpURLConnection connection = null;
		        try {
		        	String url = newsUrl;
		        	if(null != lastId) {
		        		// The page cursor is appended as the only query parameter, so newsUrl must
		        		// not already contain a query string.
		        		url += "?last_id=" + lastId;
		        	}
		        	// A null lastId requests newsUrl unchanged, which is the first page.
		        	LogUtils.v("url : " + url);
		            URL url1 = new URL(url);
		            connection = (HttpURLConnection) url1.openConnection();
		            connection.setRequestMethod("GET");
		            connection.setRequestProperty("Content-Type",
		                    "application/octet-stream");
		            connection.setDoOutput(false);
		            connection.setDoInput(true);
		            connection.setReadTimeout(20000);
		            connection.setConnectTimeout(20000);
		            connection.setUseCaches(false);
		            connection.connect();
		            reader = new BufferedReader(new InputStreamReader(
		                    connection.getInputStream(), "UTF-8"));
		            String line = "";
		            while ((line = reader.readLine()) != null) {
		                sb.append(line);
		            }
		            return sb.toString();
		        } catch (MalformedURLException e) {
		            LogUtils.e(CommonUtils.stackTraceToString(e));
		        } catch (IOException e) {
			        LogUtils.e(CommonUtils.stackTraceToString(e));
		        } finally {
		            try {
		                if (reader != null)
		                    reader.close();
		                if (connection != null)
		                    connection.disconnect();
		            } catch (IOException e) {
		                LogUtils.e(CommonUtils.stackTraceToString(e));
		            }
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(String json) {
				// The full-screen loading view is hidden whatever the outcome.
				loadingView.setVisibility(View.GONE);

				finishLoading(1);

				if (null != json) {
					try {
						newsResponse = JSON.parseObject(json, QueryNewsResponseDTO.class);
						
						// If data is null, the exception is swallowed and nothing is shown or
						// appended for this response.
						if (newsResponse.data.size() < pageSize) {
							noMoreData = true;
							footerProgress.setVisibility(View.GONE);
							footerText.setText(getString(R.string.loadFinished));
						}
						
						// Only the first page is cached, replacing the previous copy; appended
						// pages are not stored.
						if (lastId == null) { // 本次为第一页，即刷新，覆盖原来数据.
					        SecurePrefs.getInstance().putValue(cachePrefix + "d5f0c0bb4c761093", json);

							showNews();
						} else {
							appendNews();
						}
					} catch(Exception e) {
						;
					}
				} else if (lastId == null) {
					// The first page failed: the last cached news and banner JSON are shown instead
					// (a later page that fails leaves the list as it is).
					// The banner is parsed here but setupBanner is not called, so only the news
					// list is refreshed.
					try {
						// A missing or unparsable cache entry is ignored here, and showNews
						// null-checks newsResponse before using it.
						String newsJson = SecurePrefs.getInstance().getValue(cachePrefix + "d5f0c0bb4c761093");
						newsResponse = JSON.parseObject(newsJson, QueryNewsResponseDTO.class);
					} catch(Exception e) {
						;
					}
					try {
						String bannerJson = SecurePrefs.getInstance().getValue(cachePrefix + "b4a13bf7f76e1889");
						bannerResponse = JSON.parseObject(bannerJson, QueryBannerResponseDTO.class);
					} catch(Exception e) {
						;
					}
					showNews();
				}
			}
		}.execute();
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only records that the view exists; the load itself is started from setUserVisibleHint
        // through tryInitialLoad.
        created = true;
		onViewReady();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay null, so no banner is shown.
        if (getArguments() != null) {
            bannerUrl = getArguments().getString(ARG_PARAM1);
            newsUrl = getArguments().getString(ARG_PARAM2);
            cachePrefix = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gh_news, container, false);

        loadingView = (RelativeLayout) view.findViewById(R.id.webLoadingView);
        // Inflated here but attached to the list only in initData, and only when bannerUrl is set.
        bannerContainer = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_news_header, null);
        banner = (ConvenientBanner) bannerContainer.findViewById(R.id.convenientBanner);
        newsListView = (ListView) view.findViewById(R.id.newsListView);
		adapter = new NewsAdapter(getActivity());

		LayoutInflater mInflater = getActivity().getLayoutInflater();  
		View footerView = mInflater.inflate(R.layout.view_listview_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listViewFooterProgress);
		footerText = (TextView) footerView.findViewById(R.id.footerTextView);
		// The footer carries the progress bar and the status text that onPostExecute switches to
		// the finished message.
		newsListView.addFooterView(footerView);
		
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(getString(R.string.loadingOrderRecord));
		
		// Reset because a new view starts with the footer in its loading state.
		noMoreData = false;
        
		newsListView.setOnItemClickListener(itemClickListener);
		newsListView.setOnScrollListener(new NewsScrollListener());
		
		refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.homePageSwipeRefreshLayout);
		bannerUrls = new ArrayList<>();
		newsListView.setAdapter(adapter);
		// Colours the refresh spinner cycles through.
		refreshLayout.setColorSchemeColors(0xff0099cc, 0xffff4444, 0xff669900, 0xffaa66cc, 0xffff8800);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				// 刷新第一页.
				loadNews(null);
				// Set after loadNews starts, re-enabling paging; the footer shows loading again.
				noMoreData = false;
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText(getString(R.string.loadingOrderRecord));

				// Reloading the banner clears bannerReady, so the spinner waits for both tasks.
				if(null != bannerUrl) {
					loadBanner();
				}
			}
		});
        
		return view;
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
		// Re-sending the current hint lets a fragment that was already visible run its deferred
		// initial load once created is true.
		if (getUserVisibleHint()) {
			this.setUserVisibleHint(true);
		}
	}

	@Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Reads the hint back from the superclass, so userVisible always mirrors
        // getUserVisibleHint.
        if (this.getUserVisibleHint()) {
        	userVisible = true;
            // on visible
            tryInitialLoad();
        } else {
        	userVisible = false;
            // on not visible
            onInvisible();
        }
    }
    
	protected void onInvisible() {
    }
}
