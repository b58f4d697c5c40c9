/*
 * Shows paged map search results both as a list and as clustered map markers. onCreate parses the
 * WorkerHomeCondition JSON from the intent, forces page 1 with size 5 and starts loadLocations,
 * then initViews and initMap create the adapter, refresh layout and cluster manager that the
 * request's callback fills through addItems. Pull-to-refresh resets paging and clears everything,
 * while load-more raises pageNum. The refreshing flag tells the shared success and failure paths
 * which indicator to close and whether to give a page back. Tapping a list row or a tagged marker
 * opens MapSearchResultActivity with the item's type and id plus the user's location.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.adapter.BaseReAdapter;
import com.teltavik.rtd.lngh.adapter.MapSearchListAdapter;
import com.teltavik.rtd.lngh.entity.MapItemResponse;
import com.teltavik.rtd.lngh.entity.MapResponse;
import com.teltavik.rtd.lngh.entity.StatisticsBean;
import com.teltavik.rtd.lngh.entity.WorkerHomeCondition;
import com.teltavik.rtd.lngh.fragment.SupportMapFragment;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.thirdparty.ui.window.ActivityStyler;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MapSearchListActivity extends BaseActivity implements View.OnClickListener {

    //地图
    protected TencentMap map;
    protected UiSettings uiSettings;
    private FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;

    private RecyclerView recyclerView;
    RefreshLayout refreshLayout;

    private MapSearchListAdapter searchAdapter;
    TextView emptyHintText;
    private View emptyView;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Created in initMap and fed only new items by addItems, so refresh must clear it explicitly.
     */
    private ClusterManager clusterManager;
    private DefaultClusterRenderer clusterRenderer;

    private String latitude, longitude;

    private WorkerHomeCondition condition;

    /**
     * Every loaded result in the same order as the adapter rows, so a row position indexes this
     * list; it grows by one page per load and is emptied on refresh.
     */
    private ArrayList<MapItem> items = new ArrayList<>();
    /**
     * True from a pull-to-refresh until its response or failure is handled; while false, results
     * and failures are treated as load-more.
     */
    private Boolean refreshing = false;

    /**
     * type 1-劳动者之家， 2-文化宫，3-疗养院，4-工会办公地点
     */
    private void loadLocations(String conditionJson) {
        // Posts the JSON condition to the location list endpoint. The response callback runs off
        // the UI thread, so all view and map work is posted back with runOnUiThread. A failed call
        // closes the indicator and says so; a failed load-more gives its page back.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = null;
        RequestBody body = RequestBody.create(mediaType, conditionJson);
        request = new Request.Builder()
                .url(AppConfig.baseUrl + "/hymgr/ldWorkerHomeApp/locationList")
                .header("Content-Type", "application/json")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is parsed straight into MapResponse; a
                // null parse or any result other than "success" goes to loadFailed.
                final MapResponse mapResponse = JSON.parseObject(response.body().string(), MapResponse.class);
                if (mapResponse == null || !"success".equals(mapResponse.result)) {
                    loadFailed();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A page in which all four lists are null ends paging; the toast
                            // appears only when nothing has been loaded at all, so running out
                            // after earlier pages is silent.
                            if (mapResponse.data.ldWorkerHomeList == null &&
                                    mapResponse.data.ldCulturalPalaceList == null &&
                                    mapResponse.data.ldSanatoriumList == null &&
                                    mapResponse.data.ldSociatyAddressList == null) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                                if (items.size() == 0) {
                                    Toast.makeText(MapSearchListActivity.this, "没有查询到相关机构", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The type codes given here, 1 to 4, match the categories listed
                                // in the comment above loadLocations and select the marker icon in
                                // MarkerRenderer.
                                if (mapResponse.data.ldWorkerHomeList != null) {
                                    addItems(mapResponse.data.ldWorkerHomeList, "1");
                                }
                                if (mapResponse.data.ldCulturalPalaceList != null) {
                                    addItems(mapResponse.data.ldCulturalPalaceList, "2");
                                }
                                if (mapResponse.data.ldSanatoriumList != null) {
                                    addItems(mapResponse.data.ldSanatoriumList, "3");
                                }
                                if (mapResponse.data.ldSociatyAddressList != null) {
                                    addItems(mapResponse.data.ldSociatyAddressList, "4");
                                }
                                // Runs after every successful page, but items.get(0) is still the
                                // first loaded item, so the camera returns to it on each
                                // load-more.
                                loadFirstItemStats();
                                // Set again on every page; positions index items, which matches
                                // the adapter because both grow together in addItems.
                                searchAdapter.setOnItemClickListener(new BaseReAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        Intent intent = new Intent(MapSearchListActivity.this, MapSearchResultActivity.class);
                                        intent.putExtra("type", items.get(position).getType());
                                        intent.putExtra("id", items.get(position).getId());
                                        intent.putExtra("latitude", String.valueOf(latitude));
                                        intent.putExtra("longitude", String.valueOf(longitude));
                                        startActivity(intent);
                                    }
                                });
                            }
                            // After a refresh, setNoMoreData(false) re-opens load-more that an
                            // earlier empty page had closed.
                            if (refreshing) {
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                                refreshing = false;
                            }else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MapSearchListActivity.this, "加载失败请重试", Toast.LENGTH_SHORT).show();
                // On a failed load-more, pageNum is stepped back so the next pull asks for the
                // same page again, for example "3" becomes "2" and the retry increments it back to
                // "3".
                if (refreshing) {
                    refreshLayout.finishRefresh();
                    refreshing = false;
                } else {
                    condition.pageNum = String.valueOf(Integer.parseInt(condition.pageNum) - 1);
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Converts one category's responses into MapItems tagged with the given type, then appends
     * them to items, the adapter and the cluster manager in that order, so row positions and items
     * stay aligned.
     */
    private void addItems(List<MapItemResponse> list, String type) {
        List<MapItem> mapItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // out-of-range latitudes are replaced with a fixed fallback value
            if(Double.valueOf(list.get(i).latGd) < -90 ||  Double.valueOf(list.get(i).latGd) > 90) {
                list.get(i).latGd = "39.761";
            }
            // The position is fixed at construction; MapItem has no setters for lat and lng.
            MapItem item = new MapItem(Double.valueOf(list.get(i).latGd), Double.valueOf(list.get(i).lonGd));
            item.setName(list.get(i).name);
            item.setId(list.get(i).id);
            item.setType(type);
            item.setAddress(list.get(i).address);
            item.setDistance(list.get(i).distance);
            item.setPhone(list.get(i).phone);
            // Category 1 keeps its city, while the others store orgId in the city field, which
            // loadFirstItemStats sends as StatisticsBean.city.
            if (type.equals("1")) {
                item.setCity(list.get(i).city);
            } else {
                item.setCity(list.get(i).orgId);
            }
            items.add(item);
            mapItems.add(item);
        }
        // Only this call's new items are added, so earlier pages remain in the adapter and on the
        // map.
        searchAdapter.addData(mapItems);
        clusterManager.addItems(mapItems);
        // Registers the cluster manager as the camera listener on every call, so markers are
        // reclustered whenever the camera moves.
        map.setOnCameraChangeListener(clusterManager);
    }

    private void initViews() {
        /**
         * 导航栏
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitle.setText("搜索结果");

        emptyView = findViewById(R.id.empty);
        emptyHintText = (TextView) findViewById(R.id.tv_no_data_hint);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        /**
         * 初始化adapter
         */
        searchAdapter = new MapSearchListAdapter(this);
        recyclerView.setAdapter(searchAdapter);

        /**
         * 初始化LayoutManager
         */
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Pull-to-refresh restarts from page 1 with 5 items per page and clears the adapter, the
        // items list and the markers.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            condition.pageNum = "1";
            condition.pageSize = "5";
            refreshing = true;
            searchAdapter.clear();
            items.clear();
            clusterManager.clearItems();
            loadLocations(JSON.toJSONString(condition));
        });

        /**
         * 上拉加载操作,请求下一页的数据
         */
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // Advances the page by one, for example "1" becomes "2"; loadFailed undoes this if the
            // request fails.
            condition.pageNum = String.valueOf(Integer.parseInt(condition.pageNum) + 1);
            loadLocations(JSON.toJSONString(condition));
        });
    }

    private void initMap() {
        fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_frag);
        // The map comes from the fragment declared in the layout, so this must run after
        // setContentView.
        map = mapFragment.getMap();
        uiSettings = map.getUiSettings();
        // Everything loadLocations draws goes through this manager and the renderer set on it, not
        // through markers added to the map directly.
        clusterManager = new ClusterManager<MapItem>(this, map);
        //可以实现设置图标
        clusterRenderer = new MarkerRenderer(this, map, clusterManager);
        //设置集群个数
        clusterRenderer.setMinClusterSize(5);
        clusterManager.setRenderer(clusterRenderer);

        map.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers that MarkerRenderer tagged with a MapItem open the detail screen;
                // untagged markers are ignored.
                if(marker.getTag()!=null) {
                    Intent intent = new Intent(MapSearchListActivity.this, MapSearchResultActivity.class);
                    intent.putExtra("type", ((MapItem) marker.getTag()).getType());
                    intent.putExtra("id", ((MapItem) marker.getTag()).getId());
                    intent.putExtra("latitude", String.valueOf(latitude));
                    intent.putExtra("longitude", String.valueOf(longitude));
                    startActivity(intent);
                }
                // Returning false leaves the map's own click handling for the marker in place.
                return false;
            }
        });
    }

    /**
     * Centres the camera on the first loaded item and posts that item's name and city to the
     * findNum endpoint; it does nothing while items is empty.
     */
    private void loadFirstItemStats() {
        if (items != null && items.size() > 0) {
            LatLng position = new LatLng(items.get(0).lat, items.get(0).lng);
            // Arguments are target, zoom 10, tilt 0 and bearing 0.
            CameraPosition cameraPosition = new CameraPosition(position, 10, 0, 0);
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
            map.moveCamera(update);
            StatisticsBean bean = new StatisticsBean();
            bean.name = items.get(0).getName();
            bean.city = items.get(0).getCity();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, JSON.toJSONString(bean));
            Request request = new Request.Builder()
                    .url(AppConfig.baseUrl + "/hymgr/ldWorkerHomeApp/findNum")
                    .header("Content-Type", "application/json")
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply body is read and discarded, and failures are ignored, so this
                    // request has no visible effect on the screen.
                    response.body().string();
                }
            });
        }
    }

    @Override
    public void onSuccess(int id, Object result) {
    }

    @Override
    public void handleEvent(int actionId, Object obj) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search_list);
        new ActivityStyler(this).apply(this);
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The incoming condition keeps the filters chosen on the previous screen; only the
            // paging fields are overwritten below.
            condition = JSON.parseObject(bundle.getString("condition"), WorkerHomeCondition.class);
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
            // Paging always starts at page 1 with 5 items, the same values pull-to-refresh uses.
            condition.pageNum = "1";
            condition.pageSize = "5";
            // The request is sent before initViews and initMap run; its success and failure paths
            // use refreshLayout, searchAdapter, clusterManager and map, which those two methods
            // set.
            loadLocations(JSON.toJSONString(condition));
        }
        initViews();
        initMap();
    }

    /**
     * Renderer that gives each individually drawn item an icon chosen by its type, its name as
     * title, and the MapItem itself as tag, which the marker click listener reads back.
     */
    private class MarkerRenderer extends DefaultClusterRenderer {
        public MarkerRenderer(Context context, TencentMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
        }

        public void styleMarker(MapItem item, MarkerOptions options){
            //获取图片资源
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_worker1);
            BitmapDescriptor bdB = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_worker4);
            BitmapDescriptor bdC = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_worker3);
            BitmapDescriptor bdD = BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_worker2);
            // Type "1" uses icon_worker1, "2" icon_worker4, "3" icon_worker3 and "4" icon_worker2;
            // any other type leaves the options without icon, title or tag.
            if(item.type.equals("1")) {
                options.icon(bdA).title(item.getName()).tag(item);
            } else if(item.type.equals("2")) {
                options.icon(bdB).title(item.getName()).tag(item);
            } else if(item.type.equals("3")) {
                options.icon(bdC).title(item.getName()).tag(item);
            } else if(item.type.equals("4")) {
                options.icon(bdD).title(item.getName()).tag(item);
            }
        }

        @Override
        public void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            styleMarker((MapItem)clusterItem, markerOptions);
        }
    }

    /**
     * Cluster item carrying one result's position and the display fields used by the list, the
     * markers and the detail intent; loadFirstItemStats reads lat and lng directly.
     */
    public class MapItem implements ClusterItem {
        private double lat;
        private double lng;
        private String name;
        private String id;
        private String type;
        private String distance;
        private String phone;
        private String address;
        private String city;

        public MapItem(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(lat, lng);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        // Only the toolbar's home button is handled here, mapping it to back; every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                retVal = true;
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
