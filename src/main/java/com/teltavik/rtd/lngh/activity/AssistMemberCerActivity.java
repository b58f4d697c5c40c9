/*
 * Lists assist-member applications waiting for verification. onCreate shows a loading indicator
 * and asks VerifyProvider for the list, and the provider answers through onSuccess with a task id.
 * Id 399881 carries the response that showMembers turns into a RecyclerView with a header, and
 * 399882 carries an error message. Tapping a member opens AssistMemberCerSubActivity with that
 * item. Registration on the EventBus lets a 22223 "success" event reload the list; the activity
 * unregisters in onDestroy.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.AssistMemberAdapter;
import com.teltavik.rtd.lngh.adapter.BaseReAdapter;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.provider.VerifyProvider;
import com.teltavik.rtd.lngh.provider.model.QueryAssistMemberResponseDTO;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.util2.ToastUtil;
import com.squareup.otto.Subscribe;
import com.thirdparty.ui.window.ActivityStyler;

public class AssistMemberCerActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private VerifyProvider presenter;
    private RecyclerView recyclerView;
    private AssistMemberAdapter adapter;

    private void showMembers(final QueryAssistMemberResponseDTO response) {
        // A new adapter is built on every load, so a reload replaces the previous list and header
        // completely.
        adapter = new AssistMemberAdapter(response.success_count);

        // The header is inflated against the content root for its layout params but not attached,
        // because the adapter places it as the first row.
        View headView = LayoutInflater.from(this).inflate(R.layout.include_header_view, (ViewGroup) findViewById(android.R.id.content), false);
        TextView companyText = (TextView) headView.findViewById(R.id.tv_company);
        companyText.setText(SessionStore.getInstance().getOrgName());
        adapter.setHeaderView(headView);

        // Members follow the header, so list index i appears at adapter position i + 1.
        adapter.setData(response.apply_helper_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseReAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the header and the last position is past the member list
                if (position == 0 || position == (response.apply_helper_list.size() + 1)) {

                } else {
                    Intent intent = new Intent(AssistMemberCerActivity.this, AssistMemberCerSubActivity.class);
                    // Subtracting one maps the position back to the list, for example position 3
                    // gives the item at index 2; the item is passed as the serializable "obj"
                    // extra.
                    intent.putExtra("obj", response.apply_helper_list.get(position - 1));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

    }


    /**
     * Delivered by the bus only while this activity is registered, between onCreate and onDestroy.
     */
    @Subscribe
    public void reloadOnAssistSuccess(EventData eventData) {
        if (null == eventData) {
            return;
        }
        if (eventData.getEventTag() == 22223) {
            // Only tag 22223 with content "success" triggers a refresh, and no loading indicator
            // is shown for this reload.
            if (eventData.getContent().equals("success")) {
                presenter.queryAssistMemberList();
            }
        }
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        switch (taskId) {
            case 399881: // member list loaded
                hideLoading();
                showMembers((QueryAssistMemberResponseDTO) result);
                break;

            case 399882: // member list query failed
                // On failure the result is an error message string, shown as a long toast.
                ToastUtil.showLong(this, (String) result);
                hideLoading();
                break;
        }


    }

    @Override
    public void handleEvent(int taskId, Object result) {
        // Any other event only clears the loading indicator.
        hideLoading();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_member);
        new ActivityStyler(this).apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        toolbar.setNavigationIcon(R.mipmap.white_back);

        toolbarTitle.setText(getString(R.string.assist_member_cert));
        recyclerView = (RecyclerView) findViewById(R.id.recyclist);

        // The indicator is shown before the request so it covers the wait; both result cases in
        // onSuccess hide it.
        showLoading(getString(R.string.loadingOrderRecord));
        presenter = new VerifyProvider();
        // The callback is set before the query so that its result reaches onSuccess.
        presenter.setListener(this);
        presenter.queryAssistMemberList();

        // Registration comes after the first query, so reload events are received only from this
        // point on.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to the destroyed activity.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
