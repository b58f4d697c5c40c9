/*
 * Shows one search hit on a map with its details and offers a route to it in an external map app.
 * onCreate reads the type, id and target coordinates from the intent extras, and loadDetail posts
 * them to a detail endpoint chosen by the type. The parsed reply is kept in detailResponse and,
 * back on the main thread, drives the marker, the info panel and the call and navigate buttons.
 * Type "1" fills status, distance, area and facility rows, types "2" and "3" add a contact row,
 * and type "4" fills only address and orgId. The activity also serves as the map's location
 * source, forwarding each good fix to the map and reloading the details.
 */
package com.teltavik.rtd.lngh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.c.a.c;
import com.c.a.i;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.MapItemResponse;
import com.teltavik.rtd.lngh.entity.StatisticsBean;
import com.teltavik.rtd.lngh.entity.WorkerDeatailResponse;
import com.teltavik.rtd.lngh.entity.WorkerDetail;
import com.teltavik.rtd.lngh.fragment.SupportMapFragment;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.thirdparty.ui.window.ActivityStyler;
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
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the map SDK's LocationSource, so the map hands over a listener in activate and takes
 * it back in deactivate. TencentLocationListener delivers the fixes that onLocationChanged
 * forwards to that listener.
 */
public class MapSearchResultActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener,
        LocationSource {
    /**
     * Category code from the "type" extra. "1" to "4" pick the detail endpoint, the marker icon
     * and which panel rows get filled. Any other value matches none of the branches.
     */
    private String resultType;
    /**
     * Sent as the id field of the detail request.
     */
    private String workerId;
    /**
     * Coordinate strings from the extras, sent as latGd and lonGd of the detail request.
     * String.valueOf turns a missing (null) extra into the text "null".
     */
    private String targetLatitude;
    private String targetLongitude;

    private ImageView mapUnionImage;
    private ImageView callImage;
    private TextView homeNameView;
    private TextView homeAddressCodeView;
    private TextView homeStatusView;
    private TextView homeDisAddressView;
    private TextView homeXyTagView;
    private TextView homeXyView;
    private TextView homeHaveTagView;
    private TextView homeHaveView;
    private TextView leaderTagView;
    private TextView leaderView;
    private Button btnNavigate;

    /**
     * Last parsed detail reply. It is written on the OkHttp callback thread and read later by the
     * UI runnable, the call and navigate listeners and the map-app dialog. Each of these reads it
     * when it runs, so a newer load replaces what they use.
     */
    private WorkerDeatailResponse detailResponse;

    /**
     * Replaced on every showMapTypeDialog call. dismissMapTypeDialog closes only the one held
     * here.
     */
    private Dialog mapTypeDialog;
    private TextView gaodeView;
    private TextView baiduView;
    private TextView tencentView;
    private TextView cancelView;

    /**
     * Taken from the layout fragment in initMap. showWorkerOnMap adds its marker here, so initMap
     * must have run before the details arrive.
     */
    protected TencentMap map;
    protected UiSettings uiSettings;
    private FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;
    private String mapCoreName="mapcore";

    /**
     * Listener handed over by the map in activate. onLocationChanged forwards fixes only while it
     * is non-null, and deactivate clears it.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    private Toolbar toolbar;
    private TextView toolbarTitleView;

    /**
     * Adds one marker for the record at its latGd/lonGd position and centres the camera there. The
     * icon depends on the type: "1" uses icon_worker1, "2" icon_worker4, "3" icon_worker3 and "4"
     * icon_worker2. Both coordinate strings go through Double.parseDouble, so a null or
     * non-numeric value throws before any marker is added.
     */
    private void showWorkerOnMap(MapItemResponse mapItemResponse) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker1);
        BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker4);
        BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker3);
        BitmapDescriptor bitmap3 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_worker2);
        LatLng position = new LatLng(Double.parseDouble(mapItemResponse.latGd), Double.parseDouble(mapItemResponse.lonGd));
        MarkerOptions markerOptions = null;


        if (resultType.equals("1")) {
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(bitmap)
                    .title(mapItemResponse.name);
        } else if (resultType.equals("2")) {
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(bitmap1)
                    .title(mapItemResponse.name);
        } else if (resultType.equals("3")) {
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(bitmap2)
                    .title(mapItemResponse.name);
        } else if (resultType.equals("4")) {
            markerOptions = new MarkerOptions()
                    .position(position)
                    .icon(bitmap3)
                    .title(mapItemResponse.name);
        }

        map.addMarker(markerOptions);

        // Builds the camera target from the marker position at zoom level 13, with no tilt and no
        // rotation. moveCamera then jumps there without animation.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(position),
                13, 0, 0));
        map.moveCamera(mCameraUpdate);

    }


    @Override
    public void onSuccess(int eventCode, Object userdata) {


    }

    /**
     * The extras are read and the request started before initViews and initMap run. This order
     * still works because the reply reaches the views only through runOnUiThread, and that posted
     * work can run only after onCreate returns on the main thread. Without extras nothing is
     * loaded and the panel keeps its layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_search_result);
        new ActivityStyler(this).apply(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            resultType = bundle.getString("type");
            workerId = bundle.getString("id");
            targetLatitude = bundle.getString("latitude");
            targetLongitude = bundle.getString("longitude");
            loadDetail();
        }

        initViews();
        initMap();

    }

    /**
     * Sets the toolbar up as the action bar with a back arrow, which onOptionsItemSelected
     * handles. It also looks up the panel views that the detail callback fills. The toolbar's own
     * title is blanked so the toolbar_title view alone shows the heading.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitleView.setText("搜索结果");

        mapUnionImage = (ImageView) findViewById(R.id.img_map_union);
        callImage = (ImageView) findViewById(R.id.img_call);
        homeNameView = (TextView) findViewById(R.id.home_name);
        homeAddressCodeView = (TextView) findViewById(R.id.home_address_code);
        homeStatusView = (TextView) findViewById(R.id.home_status);
        homeDisAddressView = (TextView) findViewById(R.id.home_dis_address);
        homeXyView = (TextView) findViewById(R.id.home_xy);
        homeHaveView = (TextView) findViewById(R.id.home_have);
        btnNavigate = (Button) findViewById(R.id.btn_navigate);
        homeXyTagView = (TextView) findViewById(R.id.home_xy_tag);
        homeHaveTagView = (TextView) findViewById(R.id.home_have_tag);
        leaderView = (TextView) findViewById(R.id.leader);
        leaderTagView = (TextView) findViewById(R.id.leader_tag);


    }

    /**
     * Gets the map from the fragment declared as map_frag. That fragment exists once
     * setContentView has run. uiSettings is kept but not changed in this class.
     */
    private void initMap() {
        fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment)
                (fragmentManager.findFragmentById(R.id.map_frag));
        map = mapFragment.getMap();
        uiSettings = map.getUiSettings();


    }

    /**
     * Posts a JSON body of id, latGd and lonGd to the endpoint chosen by the type and, on a
     * "success" reply, fills the whole screen. Each call builds a fresh default OkHttpClient and
     * enqueues the request, so callbacks arrive on an OkHttp worker thread and any view work is
     * wrapped in runOnUiThread. An unknown type leaves postUrl empty, so the request goes to
     * BASE_URL alone.
     */
    private void loadDetail() {
        OkHttpClient okHttpClient = new OkHttpClient();
        WorkerDetail workerDetail = new WorkerDetail();
        workerDetail.id = workerId;
        workerDetail.latGd = String.valueOf(targetLatitude);
        workerDetail.lonGd = String.valueOf(targetLongitude);

        // fastjson serialises the WorkerDetail fields into the JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(workerDetail));

        String postUrl = "";
        switch (resultType) {
            case "1":
                postUrl = "/hymgr/ldWorkerHomeApp/detail";
                break;
            case "2":
                postUrl = "/hymgr/ldCulturalPalaceApp/detail";
                break;
            case "3":
                postUrl = "/hymgr/ldSanatoriumApp/detail";
                break;
            case "4":
                postUrl = "/hymgr/ldSociatyAddressApp/detail";
                break;
        }
        Request request = new Request.Builder()
                .url(AppConfig.BASE_URL + postUrl)
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MapSearchResultActivity.this, "加载失败请重试", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. fastjson then maps the text onto
                // WorkerDeatailResponse, replacing the shared field even before the result check.
                String result = response.body().string();
                detailResponse = JSON.parseObject(result, WorkerDeatailResponse.class);
                // An empty body or any result other than "success" is dropped without a message.
                // The screen keeps its empty state.
                if (detailResponse != null && "success".equals(detailResponse.result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the screen before the details arrived.
                            if (isFinishing()) {
                                return;
                            }
                            // The marker is placed first. If parsing its coordinates throws, none
                            // of the panel below is filled.
                            showWorkerOnMap(detailResponse.data);
                            homeNameView.setText(detailResponse.data.name);
                            // city is shown on the second line at first, but types "2" to "4"
                            // overwrite it with orgId further down.
                            homeAddressCodeView.setText(detailResponse.data.city);
                            //打电话
                            callImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each tap asks for CALL_PHONE before dialling. The number
                                    // comes from detailResponse at tap time, not from the reply
                                    // that set up this listener.
                                    i.a(MapSearchResultActivity.this)
                                            .a(Manifest.permission.CALL_PHONE)
                                            .a(new c() {
                                                @Override
                                                public void onDenied(List<String> permissions, boolean never) {
                                                    // Both branches show the same toast. Only a
                                                    // permanent denial (never is true) also makes the
                                                    // further call with the denied permissions.
                                                    if (never) {
                                                        Toast.makeText(MapSearchResultActivity.this, "获取打电话权限失败", Toast.LENGTH_SHORT).show();
                                                        i.a(MapSearchResultActivity.this, permissions);
                                                    } else {
                                                        Toast.makeText(MapSearchResultActivity.this, "获取打电话权限失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onGranted(List<String> permissions, boolean now) {
                                                    // Dials directly with ACTION_CALL only when now is
                                                    // true. A SecurityException from startActivity is
                                                    // caught and nothing is shown.
                                                    if (now) {
                                                        try {
                                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                                            intent.setData(Uri.parse("tel:" + detailResponse.data.phone));
                                                            startActivity(intent);
                                                        } catch (SecurityException e) {
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });
                            // One tap both opens the app-choice dialog and reports the navigation.
                            // The report does not wait for the user's choice and is sent even if
                            // the dialog is then cancelled.
                            btnNavigate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showMapTypeDialog();

                                    StatisticsBean statisticsBean = new StatisticsBean();
                                    statisticsBean.name = detailResponse.data.name;
                                    // For type "1" the record carries city. For the other types it
                                    // carries orgId in the city field, matching what the panel
                                    // shows on the second line for them.
                                    if (resultType.equals("1")) {
                                        statisticsBean.city = detailResponse.data.city;
                                    } else {
                                        statisticsBean.city = detailResponse.data.orgId;
                                    }
                                // This client has a 60-second connect timeout, unlike the default
                                // client used for the detail request.
                                OkHttpClient okHttpClient=new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).build();

                                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(statisticsBean));
                                    Request request = new Request.Builder()
                                            .url(AppConfig.BASE_URL + "/hymgr/ldWorkerHomeApp/navigationNum")
                                            .header("Content-Type", "application/json")
                                            .post(requestBody)
                                            .build();
                                    // Fire-and-forget: failures are ignored, and the reply body is
                                    // read only so that it is consumed and closed.
                                    okHttpClient.newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            response.body().string();
                                        }
                                    });
                                }
                            });

                            // Type "1" fills the fullest panel: status, distance with address,
                            // floor area and the list of facilities.
                            if (resultType.equals("1")) {
                                Glide.with(MapSearchResultActivity.this)
                                        .load(R.mipmap.icon_map_union)
                                        .into(mapUnionImage);
                                homeStatusView.setVisibility(View.VISIBLE);
                                // Status "1" shows the normal label; any other value shows the
                                // abnormal one. A null status throws here.
                                if (detailResponse.data.status.equals("1")) {
                                    homeStatusView.setText("正常");

                                } else {
                                    homeStatusView.setText("异常");
                                }
                                // The distance string is divided by 1000 for the km label using
                                // float division. For example "2500" gives 2.5, so the line reads
                                // "2.5km | " followed by the address.
                                float distance_f = Float.parseFloat(detailResponse.data.distance);
                                float distance_last = distance_f / 1000;
                                String address = detailResponse.data.address;
                                String dis_address = distance_last + "km | " + address;
                                homeDisAddressView.setText(dis_address);
                                homeXyTagView.setVisibility(View.VISIBLE);
                                homeXyView.setVisibility(View.VISIBLE);
                                // The space value is shown with a square-metre suffix.
                                homeXyView.setText(detailResponse.data.space + "平方米");

                                homeHaveTagView.setVisibility(View.VISIBLE);

                                // Each facility flag equal to "1" appends its label in a fixed
                                // order. Every label except the last carries a "、" separator, so
                                // isWater and isBattery alone give "饮水设备、充电充气工具".
                                StringBuilder stringBuilder = new StringBuilder();
                                if (detailResponse.data.isWater.equals("1")) {
                                    stringBuilder.append("饮水设备、");
                                }
                                if (detailResponse.data.isMicrowave.equals("1")) {
                                    stringBuilder.append("微波炉、");
                                }
                                if (detailResponse.data.isTableChair.equals("1")) {
                                    stringBuilder.append("桌椅、");
                                }
                                if (detailResponse.data.isFan.equals("1")) {
                                    stringBuilder.append("电风扇、");
                                }
                                if (detailResponse.data.isPower.equals("1")) {
                                    stringBuilder.append("多功能电源插座、");
                                }
                                if (detailResponse.data.isWc.equals("1")) {
                                    stringBuilder.append("厕所、");
                                }
                                if (detailResponse.data.isIceBox.equals("1")) {
                                    stringBuilder.append("冰箱、");
                                }
                                if (detailResponse.data.isLockers.equals("1")) {
                                    stringBuilder.append("储物柜、");
                                }
                                if (detailResponse.data.isToolCase.equals("1")) {
                                    stringBuilder.append("维修工具箱、");
                                }
                                if (detailResponse.data.isTv.equals("1")) {
                                    stringBuilder.append("电视机、");
                                }
                                if (detailResponse.data.isBook.equals("1")) {
                                    stringBuilder.append("工会报刊书籍、");
                                }
                                if (detailResponse.data.isBattery.equals("1")) {
                                    stringBuilder.append("充电充气工具");
                                }
                                homeHaveView.setText(stringBuilder.toString());
                            } else if (resultType.equals("2")) {
                                // Type "2" replaces the second line with orgId and shows the
                                // contact person row under its own header image.
                                Glide.with(MapSearchResultActivity.this)
                                        .load(R.mipmap.icon_map_union2)
                                        .into(mapUnionImage);
                                homeDisAddressView.setText(detailResponse.data.address);
                                homeAddressCodeView.setText(detailResponse.data.orgId);
                                leaderTagView.setVisibility(View.VISIBLE);
                                leaderView.setVisibility(View.VISIBLE);
                                leaderView.setText(detailResponse.data.linkPerson);
                            } else if (resultType.equals("3")) {
                                // Fills the same rows as type "2" with a different header image.
                                Glide.with(MapSearchResultActivity.this)
                                        .load(R.mipmap.icon_map_union4)
                                        .into(mapUnionImage);
                                homeDisAddressView.setText(detailResponse.data.address);
                                homeAddressCodeView.setText(detailResponse.data.orgId);
                                leaderTagView.setVisibility(View.VISIBLE);
                                leaderView.setVisibility(View.VISIBLE);

                                leaderView.setText(detailResponse.data.linkPerson);
                            } else if (resultType.equals("4")) {
                                // Type "4" fills address and orgId but does not make the contact
                                // row visible.
                                Glide.with(MapSearchResultActivity.this)
                                        .load(R.mipmap.icon_map_union1)
                                        .into(mapUnionImage);
                                homeDisAddressView.setText(detailResponse.data.address);
                                homeAddressCodeView.setText(detailResponse.data.orgId);
                            }


                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by all four dialog rows. Each of the three map rows builds a route link to the record
     * and launches it. The cancel row matches no case, so every tap ends in dismissMapTypeDialog.
     */
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_gd:
                    try {
                        // If no app can handle the URI, startActivity throws and the install hint
                        // toast is shown instead. The address is encoded into the URI.
                        Uri mUri = Uri.parse("amapuri://route/plan/?dlat=" + detailResponse.data.latGd + "&dlon=" + detailResponse.data.lonGd + "&dname=" + Uri.encode(detailResponse.data.address) + "&dev=0&t=2");
                        Intent mIntent = new Intent("android.intent.action.VIEW", mUri);
                        mIntent.addCategory("android.intent.category.DEFAULT");
                        startActivity(mIntent);
                    } catch (Exception e) {
                        Toast.makeText(MapSearchResultActivity.this, "请安装高德地图", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_baidu:
                    try {
                        // This link uses the separate latBd and lonBd pair and declares bd09ll
                        // coordinates, while the other two links use latGd and lonGd.
                        Uri mUri = Uri.parse("baidumap://map/direction?destination=" + "name:" + detailResponse.data.name + "|latlng:" + detailResponse.data.latBd + "," + detailResponse.data.lonBd + "|addr:" + Uri.encode(detailResponse.data.address) + "&coord_type=bd09ll&mode=driving&src=andr.demo.mapguide");
                        Intent intent = new Intent();
                        intent.setData(mUri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MapSearchResultActivity.this, "请安装百度地图", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_tencent:
                    try {
                        // Asks for a walking route, unlike the driving mode in the link above. The
                        // address is encoded and the coordinates are appended as
                        // latitude,longitude.
                        Uri mUri = Uri.parse("qqmap://map/routeplan?type=walk&to=" + Uri.encode(detailResponse.data.address) + "&tocoord=" + detailResponse.data.latGd + "," + detailResponse.data.lonGd + "&referer=呼唤");
                        Intent mIntent = new Intent();
                        mIntent.setData(mUri);
                        startActivity(mIntent);
                    } catch (Exception e) {
                        Toast.makeText(MapSearchResultActivity.this, "请安装腾讯地图", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            dismissMapTypeDialog();
        }
    };

    /**
     * Builds a new full-width dialog anchored to the bottom on each call. All four rows are wired
     * to mapTypeClickListener before it is shown, and tapping outside it also cancels it.
     */
    private void showMapTypeDialog() {
        mapTypeDialog = new Dialog(MapSearchResultActivity.this, R.style.share_dialog);
        View view = LayoutInflater.from(MapSearchResultActivity.this).inflate(R.layout.dialog_map_type_out, null);
        gaodeView = (TextView) view.findViewById(R.id.tv_gd);
        baiduView = (TextView) view.findViewById(R.id.tv_baidu);
        tencentView = (TextView) view.findViewById(R.id.tv_tencent);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel_share);
        gaodeView.setOnClickListener(mapTypeClickListener);
        baiduView.setOnClickListener(mapTypeClickListener);
        tencentView.setOnClickListener(mapTypeClickListener);
        cancelView.setOnClickListener(mapTypeClickListener);
        mapTypeDialog.setContentView(view);
        mapTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapTypeDialog.getWindow().setGravity(Gravity.BOTTOM);
        mapTypeDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        mapTypeDialog.setCanceledOnTouchOutside(true);
        mapTypeDialog.show();
    }

    /**
     * Does nothing when no dialog has been built yet or it is already closed.
     */
    private void dismissMapTypeDialog() {
        if (mapTypeDialog != null && mapTypeDialog.isShowing()) {
            mapTypeDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

/*定位*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the map's listener and asks for a single fresh fix, which is delivered to
     * onLocationChanged on the main looper. A return of 1, 2 or 3 shows the matching toast; any
     * other value shows nothing. locationManager must already be set when the map calls this.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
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
        }

    }

    /**
     * Stops updates for this listener and drops the manager, request and map listener, so no later
     * fix is forwarded.
     */
    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
        locationManager = null;
        locationRequest = null;
        locationChangedListener = null;
    }


    @Override
    public void onStatusUpdate(String s, int i, String s1) {
    }

    /**
     * Forwards only fixes with ERROR_OK, and only while a map listener is set. Provider, latitude,
     * longitude and accuracy are copied into a platform Location. Each forwarded fix also calls
     * loadDetail again, rerunning the whole detail flow, marker included.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int level, String desc) {
        if (level == TencentLocation.ERROR_OK && locationChangedListener != null) {
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            locationChangedListener.onLocationChanged(location);
            loadDetail();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * The toolbar's back arrow arrives as android.R.id.home and is handled as a back press. Every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleEvent(int eventCode, Object data) {

    }
}
