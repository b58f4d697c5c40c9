/*
 * Shows the signed-in user's favourites in a RecyclerView with pull-to-refresh and load-more.
 * Requests go through ValuePairPresenterImpl with AppSession.token, and results come back through
 * the ValuePairView callbacks: showFavorites with the JSON and a key, or showMessage. The first
 * refresh runs once, when the fragment is both created and visible, by starting the layout's
 * refresh. An empty key replaces the list as a first page, and any other key appends a page.
 */
package com.teltavik.rtd.lngh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.teltavik.rtd.util2.ToastUtil;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.activity.WebPageActivity;
import com.teltavik.rtd.lngh.adapter.BaseReAdapter;
import com.teltavik.rtd.lngh.adapter.MyCollectAdapter;
import com.teltavik.rtd.lngh.contract.ValuePairContract;
import com.teltavik.rtd.lngh.presenter.ValuePairPresenterImpl;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.model.QueryNewsResponseDTO;

public class MyCollectFragment extends V4BaseFragment implements ValuePairContract.ValuePairView {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";

	/**
	 * A response with fewer than 5 items marks no more data; for example, 3 items ends load-more.
	 */
	private static int pageSize = 5;
	private String firstArg;
    private String secondArg;
    private String thirdArg;
    private boolean created;
    private boolean initPending = true;
    protected boolean userVisible;

	TextView emptyHint;
	private ValuePairPresenterImpl presenter;
	private RecyclerView recyclerView;

	private View emptyView;
	RefreshLayout refreshLayout;

	private MyCollectAdapter adapter;

	QueryNewsResponseDTO newsResponse;

	public MyCollectFragment() {

	}

	public static MyCollectFragment newInstance(String param1, String param2, String param3) {
		MyCollectFragment fragment = new MyCollectFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		args.putString(ARG_PARAM3, param3);
		fragment.setArguments(args);
		return fragment;
	}

	private void onReady() {
	}

	/**
	 * autoRefresh starts the layout's refresh, whose listener calls loadNews(null); initPending
	 * keeps this to once per instance.
	 */
	private void tryInitialLoad() {
		if (created && userVisible && initPending) {
			autoRefresh();
			initPending = false;
		}
	}
	
	private void openUrl(String url) {
		Intent intent = new Intent(getActivity(), WebPageActivity.class);
		intent.putExtra("page_url", url);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.sc_act_fade_in, R.anim.sc_act_null);
	}

	private void autoRefresh() {
		refreshLayout.autoRefresh();
	}

	protected void onInvisible() {
	}

	@Override
	protected void onViewClick(View view) {

	}

	/**
	 * @param lastId 如果为null，加载第一页；否则加载 lastId 之后一页
	 */
	public void loadNews(final String lastId) {
		// A null cursor requests the first page; otherwise the page after lastId is requested.
		if(null == lastId) {
			presenter.fetchFavorites(AppSession.token);
		} else { // 加载更多
			presenter.fetchFavoritesPage(AppSession.token, lastId);
		}
	}

	@Override
	public void showMessage(String message, int type) {
		// Ends both the refresh and the load-more states, because a message may answer either kind
		// of request; it is also used for parse errors.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
		ToastUtil.showLong(getActivity(), message);
	}

	@Override
	public void showFavorites(String json, String key) {
		try {
			newsResponse = JSON.parseObject(json, QueryNewsResponseDTO.class);
			if (newsResponse.data.size() < pageSize) {
				refreshLayout.finishLoadMoreWithNoMoreData();
			}
			// An empty or null key takes the replace path used for a refresh; a non-empty key
			// appends.
			if (TextUtils.isEmpty(key)) {
				adapter.replaceData(newsResponse.data);

				refreshLayout.finishRefresh();
				refreshLayout.setNoMoreData(false);

				// The empty view appears only when a first page holds no items.
				if (newsResponse.data.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyHint.setText("暂无收藏");
				} else {
					emptyView.setVisibility(View.GONE);
				}
			} else {
				adapter.addData(newsResponse.data);

				refreshLayout.finishLoadMore();
			}
			// Set again on every response; it reads the adapter's list at click time, so appended
			// items are covered, and a click on an item with an empty redirect URL does nothing.
			adapter.setOnItemClickListener(new BaseReAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (!TextUtils.isEmpty(adapter.getDatas().get(position).redirect_url)) {
						openUrl(adapter.getDatas().get(position).redirect_url);
					}
				}
			});
		} catch (Exception e) {
			// Any exception, such as a null data list, is reported here, which also stops both
			// loading indicators.
			showMessage("服务器错误", 0);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		created = true;
		onReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			firstArg = getArguments().getString(ARG_PARAM1);
			secondArg = getArguments().getString(ARG_PARAM2);
			thirdArg = getArguments().getString(ARG_PARAM3);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gh_collect, container, false);

		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
		emptyView = view.findViewById(R.id.empty);
		emptyHint = (TextView) view.findViewById(R.id.tv_no_data_hint);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		adapter = new MyCollectAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		refreshLayout.setOnRefreshListener(layout -> {
			loadNews(null);
		});
		// The adapter's last id is the cursor for the next page.
		refreshLayout.setOnLoadMoreListener(layout -> {
			loadNews(adapter.getLastNewsId());
		});

		// Attached after the listeners are set and released in onDestroy.
		presenter = new ValuePairPresenterImpl();
		presenter.attachView(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-sends the hint so that a fragment already visible triggers its initial load once
		// created is true.
		if (getUserVisibleHint()) {
			this.setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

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
}
