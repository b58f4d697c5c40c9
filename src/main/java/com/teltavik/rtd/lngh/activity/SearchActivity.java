/*
 * Shows a Tencent map centred on the device location and plots four lists of server locations as
 * clustered markers. When the callback passed in onCreate reports all requested permissions
 * granted, initLocation makes this activity the map's location source. A successful fix stores
 * latitude and longitude, sets locatedFlag and calls loadMapData. loadMapData keeps a successful
 * MapResponse in mapResponse and adds its four lists, labelled "1" to "4", through addMarkers; the
 * type dialog later redraws one type at a time from that stored response. Tapping a single marker
 * opens MapSearchResultActivity, and the search box opens MapConditionActivity only once
 * locatedFlag is set.
 */
package com.teltavik.rtd.lngh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.c.a.i;
import com.thirdparty.ui.window.ActivityStyler;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.MapItemResponse;
import com.teltavik.rtd.lngh.entity.MapResponse;
import com.teltavik.rtd.lngh.entity.WorkerHomeCondition;
import com.teltavik.rtd.lngh.fragment.SupportMapFragment;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener, LocationSource {
    private TencentLocationManager locationManager;
    private MyLocationStyle locationStyle;
    private TencentLocationRequest locationRequest;
    private OnLocationChangedListener locationChangedListener;
    /**
     * Created only when all permissions are granted; stays null otherwise, which showMarkersOfType
     * checks before touching it.
     */
    private ClusterManager clusterManager;
    protected TencentMap tencentMap;
    protected UiSettings uiSettings;
    private FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;
    private DefaultClusterRenderer clusterRenderer;
    private ImageButton rightButton;
    private ImageButton leftButton;
    private EditText searchInput;
    /**
     * Set true on the first successful fix and never reset; gates the search box.
     */
    private Boolean locatedFlag = false;
    /**
     * Boxed coordinates of the last fix, null until then; every reader in this class runs only
     * after a fix, because markers and the search box both depend on one.
     */
    private Double latitude;
    private Double longitude;
    private Dialog mapTypeDialog;
    ImageView workerIcon1;
    ImageView workerIcon2;
    ImageView workerIcon3;
    ImageView workerIcon4;
    private TextView cancelShareView;
    /**
     * Last successful response. It is written on an OkHttp thread and read on the UI thread by the
     * marker runnable and by the type filter.
     */
    private MapResponse mapResponse;

    /**
     * Shared by the four icons and the cancel text. The cancel id matches no case, so that view
     * only dismisses the dialog, while each icon first redraws its type.
     */
    private View.OnClickListener workerTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_worker_1:
                    showMarkersOfType("1");
                    break;
                case R.id.img_worker_2:
                    showMarkersOfType("2");
                    break;
                case R.id.img_worker_3:
                    showMarkersOfType("3");
                    break;
                case R.id.img_worker_4:
                    showMarkersOfType("4");
                    break;
            }
            dismissMapTypeDialog();
        }
    };


    /**
     * Cluster item whose position is fixed at construction. addMarkers fills in title, id and type
     * afterwards, and type picks the icon in WorkerClusterRenderer.
     */
    private class MapMarkerItem implements ClusterItem {
        private double latitude;
        private double longitude;
        private String title;
        private String id;
        private String type;

        public MapMarkerItem(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        @Override
        public LatLng getPosition() {
            return new LatLng(latitude, longitude);
        }
    }

    private class WorkerClusterRenderer extends DefaultClusterRenderer {

        public WorkerClusterRenderer(Context context, TencentMap map, ClusterManager<MapMarkerItem> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Maps type "1" to icon_worker1, "2" to icon_worker4, "3" to icon_worker3 and "4" to
         * icon_worker2. tag(item) is what lets the marker click listener recover the item; any
         * other type leaves the options, and the tag, unset.
         */
        public void applyMarkerStyle(MapMarkerItem item, MarkerOptions markerOptions) {
            BitmapDescriptor icon1 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker1);
            BitmapDescriptor icon2 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker4);
            BitmapDescriptor icon3 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker3);
            BitmapDescriptor icon4 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker2);
            if (item.type.equals("1")) {
                markerOptions.icon(icon1).title(item.getTitle()).tag(item);
            } else if (item.type.equals("2")) {
                markerOptions.icon(icon2).title(item.getTitle()).tag(item);
            } else if (item.type.equals("3")) {
                markerOptions.icon(icon3).title(item.getTitle()).tag(item);
            } else if (item.type.equals("4")) {
                markerOptions.icon(icon4).title(item.getTitle()).tag(item);
            }
        }

        /**
         * Called for items drawn as single markers. With setMinClusterSize(5), groups of fewer
         * than five items are drawn this way, so only such markers carry a tag.
         */
        @Override
        public void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            applyMarkerStyle((MapMarkerItem) clusterItem, markerOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        new ActivityStyler(this).apply(this);
        fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_frag);
        tencentMap = mapFragment.getMap();
        uiSettings = tencentMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        // Only the callback's results matter here. onGranted with allGranted true sets up
        // location, clustering and marker clicks; any other outcome leaves clusterManager null and
        // location off.
        i.a(this).a(Manifest.permission.ACCESS_FINE_LOCATION).a(Manifest.permission.ACCESS_COARSE_LOCATION).a(Manifest.permission.READ_PHONE_STATE).a(new com.c.a.c() {
            @Override
            public void onGranted(List<String> list, boolean allGranted) {
                if (allGranted) {
                    initLocation();
                    clusterManager = new ClusterManager<MapMarkerItem>(SearchActivity.this, tencentMap);
                    clusterRenderer = new WorkerClusterRenderer(SearchActivity.this, tencentMap, clusterManager);
                    clusterRenderer.setMinClusterSize(5);
                    clusterManager.setRenderer(clusterRenderer);
                    tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Cluster markers carry no tag, so only single-item markers open the
                            // result screen, passing the item's type and id plus the user's
                            // coordinates as strings.
                            if (marker.getTag() != null) {
                                Intent intent = new Intent(SearchActivity.this, MapSearchResultActivity.class);
                                intent.putExtra("type", ((MapMarkerItem) marker.getTag()).getType());
                                intent.putExtra("id", ((MapMarkerItem) marker.getTag()).getId());
                                intent.putExtra("latitude", String.valueOf(latitude));
                                intent.putExtra("longitude", String.valueOf(longitude));
                                startActivity(intent);
                            }
                            // Returning false leaves the map's default marker handling in place
                            // after the screen is started.
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onDenied(List<String> list, boolean neverAskAgain) {
                // Both outcomes show the same toast; only the never-ask-again case also hands the
                // denied list to i.a.
                if (neverAskAgain) {
                    Toast.makeText(SearchActivity.this, "获取定位权限失败", Toast.LENGTH_SHORT).show();
                    i.a(SearchActivity.this, list);
                } else {
                    Toast.makeText(SearchActivity.this, "获取定位权限失败", Toast.LENGTH_SHORT).show();

                }
            }
        });
        initViews();
    }

    private void initViews() {
        leftButton = findViewById(R.id.title_btn_left);
        leftButton.setOnClickListener(this);
        searchInput = findViewById(R.id.et_hot_search_text);
        searchInput.setOnClickListener(this);
        rightButton = findViewById(R.id.title_btn_right);
        rightButton.setOnClickListener(this);
    }

    private void loadMapData() {
        // A new client with a 60-second connect timeout is built on each call, and each successful
        // fix makes a new call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .build();
        // Asks for all four types around the current fix as page 1 with pageSize 1000000, so the
        // reply is one page of up to a million entries.
        WorkerHomeCondition condition = new WorkerHomeCondition();
        condition.type = "1,2,3,4";
        condition.latGd = String.valueOf(latitude);
        condition.lonGd = String.valueOf(longitude);
        condition.pageNum = "1";
        condition.pageSize = "1000000";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(condition));
        Request request = new Request.Builder()
                .url(AppConfig.baseUrl + "/hymgr/ldWorkerHomeApp/locationList")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            // A network failure is dropped: mapResponse keeps its earlier value, and no markers or
            // message appear.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp background thread; the marker calls below are
                // posted to the UI thread.
                String responseData = response.body().string();
                MapResponse parsed = JSON.parseObject(responseData, MapResponse.class);
                // The second request is fired only after a "success" result. Its body is read and
                // discarded. Only a successful response replaces the lists the type filter reads.
                if (parsed != null && "success".equals(parsed.result)) {
                    mapResponse = parsed;
                    Request useNumRequest = new Request.Builder()
                            .url(AppConfig.baseUrl + "/hymgr/ldWorkerHomeApp/useNum")
                            .header("Content-Type", "application/json")
                            .get()
                            .build();
                    new OkHttpClient.Builder()
                            .connectTimeout(60L, TimeUnit.SECONDS)
                            .build()
                            .newCall(useNumRequest)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().string();
                                }
                            });
                    // Each non-null list is added in turn. addMarkers appends to the cluster
                    // manager without clearing and moves the camera on every call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapResponse.data.ldWorkerHomeList != null) {
                                addMarkers(mapResponse.data.ldWorkerHomeList, "1");
                            }
                            if (mapResponse.data.ldCulturalPalaceList != null) {
                                addMarkers(mapResponse.data.ldCulturalPalaceList, "2");
                            }
                            if (mapResponse.data.ldSanatoriumList != null) {
                                addMarkers(mapResponse.data.ldSanatoriumList, "3");
                            }
                            if (mapResponse.data.ldSociatyAddressList != null) {
                                addMarkers(mapResponse.data.ldSociatyAddressList, "4");
                            }
                        }
                    });
                }
            }
        });
    }

    //类型筛选，此方法重新添加点标签，初始直接添加所有marker
    private void showMarkersOfType(String type) {
        // Clears every marker before adding back one type. Lists stay in mapResponse, so switching
        // types needs no new request. Without the location permissions there is no cluster manager
        // and nothing to show.
        if (clusterManager == null) {
            return;
        }
        clusterManager.clearItems();
        // A value other than "1" to "4" leaves the map empty after the clear.
        switch (type) {
            case "1":
                if (mapResponse != null && mapResponse.data.ldWorkerHomeList != null) {
                    addMarkers(mapResponse.data.ldWorkerHomeList, "1");
                }
                break;
            case "2":
                if (mapResponse != null && mapResponse.data.ldCulturalPalaceList != null) {
                    addMarkers(mapResponse.data.ldCulturalPalaceList, "2");
                }
                break;
            case "3":
                if (mapResponse != null && mapResponse.data.ldSanatoriumList != null) {
                    addMarkers(mapResponse.data.ldSanatoriumList, "3");
                }
                break;
            case "4":
                if (mapResponse != null && mapResponse.data.ldSociatyAddressList != null) {
                    addMarkers(mapResponse.data.ldSociatyAddressList, "4");
                }
                break;

        }
    }

    /**
     * Turns one server list into cluster items labelled with type and adds them in a single
     * addItems call. It then centres the camera on the user's fix at zoom 10 with no tilt or
     * rotation. Items are appended, not replaced; clearing is the caller's job, as in
     * showMarkersOfType.
     */
    private void addMarkers(List<MapItemResponse> list, String type) {
        List<MapMarkerItem> markerItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A latitude outside -90 to 90 is overwritten in the list entry itself, so the stored
            // response keeps the replacement for later filters. Example: latGd "120.5" becomes
            // "39.761" while lonGd stays. Double.valueOf throws for null or non-numeric text, and
            // since addItems comes after the loop, no item of that list is added.
            if (Double.valueOf(list.get(i).latGd) < -90 || Double.valueOf(list.get(i).latGd) > 90) {
                list.get(i).latGd = "39.761";
            }
            MapMarkerItem item = new MapMarkerItem(Double.valueOf(list.get(i).latGd), Double.valueOf(list.get(i).lonGd));
            item.setTitle(list.get(i).name);
            item.setId(list.get(i).id);
            item.setType(type);
            markerItems.add(item);
        }
        clusterManager.addItems(markerItems);
        // Makes the cluster manager the camera listener so camera changes reach it; each call sets
        // the same object again.
        tencentMap.setOnCameraChangeListener(clusterManager);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 10, 0, 0));
        tencentMap.moveCamera(cameraUpdate);
    }

    /**
     * Sets GCJ-02 coordinates on the location manager and makes this activity the map's location
     * source with the location layer on, so the map calls activate to start a fix.
     */
    private void initLocation() {
        locationManager = TencentLocationManager.getInstance(this);
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setInterval(30000);//设置定位间隔30秒。
        tencentMap.setLocationSource(this);
        tencentMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        tencentMap.setMyLocationStyle(locationStyle);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        // Requests one fresh fix with callbacks on the main looper, so onLocationChanged runs on
        // the UI thread. Return codes 1 to 3 are reported by toast; any other code passes
        // silently.
        int error = locationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
        switch (error) {
            case 1:
                Toast.makeText(this, "设备缺少使用腾讯定位服务需要的基本条件", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "manifest 中配置的 key 不正确", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "自动加载libtencentloc.so失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void deactivate() {
        // Stops updates and releases the manager, request and listener.
        locationManager.removeUpdates(this);
        locationManager = null;
        locationRequest = null;
        locationChangedListener = null;
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // A fix is used only when it has no error and the map's listener is still set, that is,
        // between activate and deactivate. The Location copy updates the map's my-location layer,
        // and the coordinates are stored before loadMapData because the request body reads them.
        if (error == TencentLocation.ERROR_OK && locationChangedListener != null) {
            locatedFlag = true;
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            locationChangedListener.onLocationChanged(location);
            //定位成功之后进行请求数据
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();

            loadMapData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleEvent(int typeID, Object obj) {

    }

    @Override
    public void onSuccess(int typeID, Object obj) {

    }

    private void dismissMapTypeDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mapTypeDialog != null && mapTypeDialog.isShowing()) {
            mapTypeDialog.dismiss();
        }
    }

    private void showMapTypeDialog() {
        // Each right-button tap inflates a new dialog and replaces the field. The dialog sits at
        // the bottom at full width and closes on an outside touch.
        mapTypeDialog = new Dialog(this, R.style.share_dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_map_type, null);
        workerIcon1 = dialogView.findViewById(R.id.img_worker_1);
        workerIcon2 = dialogView.findViewById(R.id.img_worker_2);
        workerIcon3 = dialogView.findViewById(R.id.img_worker_3);
        workerIcon4 = dialogView.findViewById(R.id.img_worker_4);
        cancelShareView = dialogView.findViewById(R.id.tv_cancel_share);

        workerIcon1.setOnClickListener(workerTypeClickListener);
        workerIcon2.setOnClickListener(workerTypeClickListener);
        workerIcon3.setOnClickListener(workerTypeClickListener);
        workerIcon4.setOnClickListener(workerTypeClickListener);
        cancelShareView.setOnClickListener(workerTypeClickListener);
        mapTypeDialog.setContentView(dialogView);
        mapTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapTypeDialog.getWindow().setGravity(Gravity.BOTTOM);
        mapTypeDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        mapTypeDialog.setCanceledOnTouchOutside(true);
        mapTypeDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.et_hot_search_text:
                // Search needs a fix first. The coordinates go to MapConditionActivity as strings,
                // as with marker clicks.
                if (locatedFlag) {
                    Intent intent = new Intent(SearchActivity.this, MapConditionActivity.class);
                    intent.putExtra("latitude", String.valueOf(latitude));
                    intent.putExtra("longitude", String.valueOf(longitude));
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchActivity.this, "定位失败,无法搜索", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_btn_right:
                showMapTypeDialog();
                break;
        }
    }
}
