/*
 * Lists the user's messages with pull-to-refresh and page-by-page loading. A refresh asks the
 * presenter for messages with an empty id. A load-more asks with the adapter's last message id.
 * The presenter answers through showMessages or showMessage, and each closes the matching refresh or
 * load-more state on refreshLayout. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package com.teltavik.rtd.lngh.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltavik.rtd.util2.ToastUtil;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.MessageAdapter;
import com.teltavik.rtd.lngh.contract.MessageContract;
import com.teltavik.rtd.lngh.presenter.MessagePresenterImpl;
import com.teltavik.rtd.lngh.provider.model.MyMessageResponse;
import com.thirdparty.ui.window.ActivityStyler;

public class MyMessageActivity extends BaseActivity implements MessageContract.MessageView {

    @Override
    public void onSuccess(int event, Object params) {

    }
    /**
     * A reply with fewer items than this is taken as the last page.
     */
    private final int pageSize = 10;

    RefreshLayout refreshLayout;
    TextView emptyHintText;
    MyMessageResponse messageResponse;
    private Toolbar toolbar;
    private TextView titleView;
    private MessagePresenterImpl messagePresenter;
    private RecyclerView recyclerView;
    private View emptyView;
    private MessageAdapter messageAdapter;

    @Override
    public void showMessages(String responseStr, String lastNewsId) {
        try {
            messageResponse = JSON.parseObject(responseStr, MyMessageResponse.class);

            // Runs for both refreshes and load-mores. On a refresh, the branch below then calls
            // setNoMoreData(false), which clears the flag again. So a short reply blocks further
            // loading only when it came from a load-more; for example, 4 items after a load-more
            // stop paging.
            if (messageResponse.msg_list.size() < pageSize)
                refreshLayout.finishLoadMoreWithNoMoreData();

            //控制刷新、加载
            if (TextUtils.isEmpty(lastNewsId)) {
                // The refresh path hands the first page to the adapter's clear. The empty view is
                // shown only when that page has no items.
                messageAdapter.replaceData(messageResponse.msg_list);
                refreshLayout.finishRefresh();
                refreshLayout.setNoMoreData(false);
                if (messageResponse.msg_list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyHintText.setText("暂无消息");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // Load-more path: later pages go to setData, and only the load-more state is
                // closed.
                messageAdapter.addData(messageResponse.msg_list);
                refreshLayout.finishLoadMore();
            }
        } catch (Exception e) {
            showMessage("服务器错误", 0);
        }
    }

    @Override
    public void showMessage(String message, int type) {
        // Both states are finished because the failed request may have come from either a refresh
        // or a load-more.
        ToastUtil.showLong(this, message);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    @Override
    public void handleEvent(int event, Object params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        new ActivityStyler(this).apply(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText(getString(R.string.info_system));


        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.empty);
        emptyHintText = findViewById(R.id.tv_no_data_hint);

        messagePresenter = new MessagePresenterImpl();
        messagePresenter.attachView(this);
        recyclerView = findViewById(R.id.recyclerView);
        messageAdapter = new MessageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The casts pick which listener interface each lambda implements. A refresh always starts
        // from an empty id.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout1 -> loadMessages(""));
        // Load-more continues after the last message id the adapter currently holds.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout1 -> loadMessages(messageAdapter.getLastNewsId()));

        recyclerView.setAdapter(messageAdapter);
        // autoRefresh fires the refresh listener above, so the first page loads without user
        // action. The adapter is already set by this point, so the reply has somewhere to go.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messagePresenter != null) {
            // Pairs with the attachView call in onCreate.
            messagePresenter.onDestroy();
        }
    }

    public void loadMessages(String newsId) {
        // The id passed here decides the mode: empty means a refresh, anything else means a
        // load-more after that id.
        messagePresenter.fetchMessages(newsId);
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
