/*
 * Lists the app's version history. onCreate posts a form to app_version_list.php under
 * AppConfig.cmsServerUrl with OkHttp and parses the JSON reply into UpdateInfoResponseDTO, whose data
 * list feeds a vertical RecyclerView. Tapping a row opens UpdateInfoSubActivity with that item's
 * content in the "info" extra. OkHttp callbacks run off the main thread, and view updates are
 * moved back with runOnUiThread.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.BaseReAdapter;
import com.teltavik.rtd.lngh.adapter.UpdateInfoAdapter;
import com.teltavik.rtd.lngh.provider.model.UpdateInfoResponseDTO;
import com.teltavik.rtd.lngh.provider.model.UpdateInfoResponseItemDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.thirdparty.ui.window.ActivityStyler;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateInfoActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView recyclerView;
    private UpdateInfoAdapter adapter;

    /**
     * Builds a new adapter on each call. The click listener captures the same list, so clicked
     * positions line up with items.
     */
    private void showUpdateInfo(final List<UpdateInfoResponseItemDTO> data) {
        adapter = new UpdateInfoAdapter(data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseReAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(UpdateInfoActivity.this,UpdateInfoSubActivity.class);
                // Only the content field of the tapped item is passed on, under the "info" key.
                intent.putExtra("info",data.get(position).content);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onSuccess(int eventType, Object resp) {

    }

    @Override
    public void handleEvent(int eventType, Object eventdata) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        new ActivityStyler(this).apply(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        titleView.setText(getString(R.string.about_us_function));
        recyclerView = (RecyclerView) findViewById(R.id.recyclist);
        // The loading indicator stays until one of the OkHttp callbacks hides it.
        showLoading(getString(R.string.loadingOrderRecord));
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder().add("app_type", "0").build();
        final Request request = new Request.Builder()
                .url(AppConfig.cmsServerUrl + "/szgh_cms/service/app_version/app_version_list.php")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call asynchronously, so neither callback runs on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure hides loading and shows a retry toast on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(UpdateInfoActivity.this, "提交失败请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(UpdateInfoActivity.this::hideLoading);
                // The reply text is parsed on the background thread, and only the data list is
                // handed to the UI thread. A parse error is thrown out of onResponse, and no list
                // is shown.
                final UpdateInfoResponseDTO updateResp = JSON.parseObject(response.body().string(), UpdateInfoResponseDTO.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The data list is passed to the adapter as it is; an empty reply or one
                        // without a list shows none.
                        if (updateResp != null && updateResp.data != null) {
                            showUpdateInfo(updateResp.data);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
