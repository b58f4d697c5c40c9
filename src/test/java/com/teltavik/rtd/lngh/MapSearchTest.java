/*
 * These tests cover the map search of union service places. They open the map with location set
 * and permission either granted or denied, read the markers drawn as TextView children of
 * map_frag, and follow taps to place details and the call and navigation intents. They also go
 * through the filter screen to a paged result list that is refreshed, extended, broken and
 * retried. Server counters in Server.places, read before and after an action, confirm that a use,
 * find or navigation was reported.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltavik.rtd.lngh.activity.MapConditionActivity;
import com.teltavik.rtd.lngh.activity.MapSearchListActivity;
import com.teltavik.rtd.lngh.activity.MapSearchResultActivity;
import com.teltavik.rtd.lngh.activity.SearchActivity;
import com.teltavik.rtd.lngh.adapter.MapSearchListAdapter;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Map search of union service places: the home page's sports-venues shortcut opens SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

    @BeforeClass
    public static void server() {
        Server.get();
    }

    /** Opens the map as the shortcut does, the device being in Dalian (38.92, 121.62). */
    private static SearchActivity openMap(boolean grant) {
        // Permissions are granted before the activity is built so it does not need to ask. Waiting
        // for one known marker shows the nearby places have arrived.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        }
        // Set before the activity is built, so the location is already there when the activity
        // asks for it.
        TencentLocationManager.getInstance(RuntimeEnvironment.getApplication()).setLocation(38.92, 121.62, 10);
        SearchActivity map = Robolectric.buildActivity(SearchActivity.class).setup().get();
        if (grant) {
            Server.waitFor(() -> marker(map, "中山职工之家") != null);
        }
        return map;
    }

    /** The marker with this title drawn on the screen's map, or null. */
    private static View marker(Activity activity, String title) {
        ViewGroup map = activity.findViewById(R.id.map_frag);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Each child is read as a TextView whose text is the marker title; a cluster's title
            // is its count, such as "6".
            if (title.contentEquals(((TextView) map.getChildAt(i)).getText())) {
                return map.getChildAt(i);
            }
        }
        return null;
    }

    private static int markers(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.map_frag)).getChildCount();
    }

    private static int count(String key) {
        // A fresh zero counter stands in for keys not yet seen, so a missing key reads 0 without
        // being added to the map.
        return Server.get().places.getOrDefault(key, new AtomicInteger()).get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** On the filter screen: picks all four categories, types the keyword and confirms. */
    private static MapSearchListActivity search(MapConditionActivity filter, String keyword) {
        ViewGroup tags = filter.findViewById(R.id.ft_tag_container);
        // The first four children of the tag container are the categories, and tapping each one
        // selects it.
        for (int i = 0; i < 4; i++) {
            tags.getChildAt(i).performClick();
        }
        ((EditText) filter.findViewById(R.id.et_hot_search_text)).setText(keyword);
        filter.findViewById(R.id.title_btn_right).performClick();
        return next(filter, MapSearchListActivity.class);
    }

    private static MapSearchListActivity search(String keyword) {
        // The same place as openMap, passed as strings the way the filter screen receives it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapConditionActivity.class)
                .putExtra("latitude", "38.92").putExtra("longitude", "121.62");
        return search(Robolectric.buildActivity(MapConditionActivity.class, intent).setup().get(), keyword);
    }

    static int rows(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** A drag on the result list: down (dy > 0) refreshes, up at the list's end loads more. */
    static void pull(Activity list, int dy) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Scrolls to the top before a refresh or to the last row before loading more, so the drag
        // starts at the end where that gesture applies.
        recycler.scrollToPosition(dy > 0 ? 0 : rows(list) - 1);
        ShadowLooper.idleMainLooper();
        View layout = list.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A refresh drag starts near the top, at y 5. A load-more drag starts at 400, so dy -300
        // moves the finger up to 100.
        float y = dy > 0 ? 5 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
        // Runs the callbacks the gesture posted before the caller checks the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nearbyPlacesShowOnClusteredMapAndTypeDialogFilters() {
        // Counters are shared across tests, so the check is against the value read before opening.
        int used = count("use");
        SearchActivity map = openMap(true);
        // Dalian's two places apart; the six in Shenyang, far away, as one cluster.
        assertNotNull(marker(map, "大连职工疗养院"));
        assertNotNull(marker(map, "6"));
        // Two separate Dalian markers plus one cluster for the six distant places make 3.
        assertEquals(3, markers(map));
        // Opening the map reports one use.
        Server.waitFor(() -> count("use") == used + 1);

        map.findViewById(R.id.title_btn_right).performClick();
        // Choosing img_worker_4 in the type dialog leaves two markers.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_worker_4).performClick();
        assertNotNull(marker(map, "沈阳市总工会"));
        assertNotNull(marker(map, "铁西区总工会"));
        assertEquals(2, markers(map));
    }

    @Test
    public void markerTapShowsPlaceWithCallNavigationAndCountsIt() {
        SearchActivity map = openMap(true);
        marker(map, "中山职工之家").performClick();
        MapSearchResultActivity place = next(map, MapSearchResultActivity.class);
        // Details arrive after the screen opens, so the test waits for the name first.
        Server.waitFor(() -> "中山职工之家".contentEquals(((TextView) place.findViewById(R.id.home_name)).getText()));
        assertEquals("正常", ((TextView) place.findViewById(R.id.home_status)).getText().toString());
        assertTrue(((TextView) place.findViewById(R.id.home_dis_address)).getText().toString()
                .matches("1\\.6\\d*km \\| 大连市中山职工之家路6号"));
        assertEquals("180平方米", ((TextView) place.findViewById(R.id.home_xy)).getText().toString());

        // With CALL_PHONE granted, the tap starts ACTION_CALL straight to the place's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        place.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02488000006", call.getDataString());

        int navigated = count("navigation:中山职工之家");
        place.findViewById(R.id.btn_navigate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu).performClick();
        // The navigation dialog's tv_baidu option opens a baidumap: direction URI naming the place
        // and its latitude, and reports one navigation.
        assertTrue(shadowOf(place).getNextStartedActivity().getDataString()
                .startsWith("baidumap://map/direction?destination=name:中山职工之家|latlng:38.92"));
        Server.waitFor(() -> count("navigation:中山职工之家") == navigated + 1);
    }

    @Test
    public void leavingPlaceBeforeItLoadsThenOpeningItAgain() {
        SearchActivity map = openMap(true);
        marker(map, "中山职工之家").performClick();
        // back pressed before the place is drawn, so before its details arrive
        ActivityController<MapSearchResultActivity> first = Robolectric.buildActivity(MapSearchResultActivity.class,
                shadowOf(map).getNextStartedActivity()).create().start().resume();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        marker(map, "中山职工之家").performClick();
        MapSearchResultActivity place = next(map, MapSearchResultActivity.class);
        Server.waitFor(() -> "中山职工之家".contentEquals(((TextView) place.findViewById(R.id.home_name)).getText()));
    }

    @Test
    public void filterScreenOpensPagedResultList() {
        SearchActivity map = openMap(true);
        map.findViewById(R.id.et_hot_search_text).performClick();
        MapConditionActivity filter = next(map, MapConditionActivity.class);
        filter.findViewById(R.id.title_btn_right).performClick();
        // Confirming with no category selected is refused.
        assertEquals("请至少选择一个类别进行搜索", ShadowToast.getTextOfLatestToast());
        // Facilities apply to workers' homes alone.
        ViewGroup tags = filter.findViewById(R.id.ft_tag_container);
        tags.getChildAt(0).performClick();
        assertTrue(filter.findViewById(R.id.isWater).isEnabled());
        // A second tap deselects the category.
        tags.getChildAt(0).performClick();

        int found = count("find:中山职工之家");
        MapSearchListActivity list = search(filter, "");
        // The first page holds 5 rows and loading more reaches 8. Each search that finds this
        // place adds one to its find counter.
        Server.waitFor(() -> rows(list) == 5);
        // Once all four categories are selected, the facility options are disabled.
        assertFalse(filter.findViewById(R.id.isWater).isEnabled());
        Server.waitFor(() -> count("find:中山职工之家") == found + 1);
        pull(list, -300);
        Server.waitFor(() -> rows(list) == 8);
        assertEquals(3, markers(list));
    }

    @Test
    public void deniedLocationShowsToastAndMapStaysUsable() {
        SearchActivity map = openMap(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // Every permission the activity asked for is answered as denied.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("获取定位权限失败", ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.title_btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_worker_1).performClick();
        // The type dialog still works, but the search box refuses to open without a location.
        map.findViewById(R.id.et_hot_search_text).performClick();
        assertEquals("定位失败,无法搜索", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshKeepsRowsMarkersAndTapsInLine() {
        MapSearchListActivity list = search("");
        Server.waitFor(() -> rows(list) == 5);
        // A refresh keeps the first page at 5 rows, and loading more still reaches 8 with the same
        // 3 markers.
        pull(list, 300);
        Server.waitFor(() -> rows(list) == 5);
        pull(list, -300);
        Server.waitFor(() -> rows(list) == 8);
        assertEquals(3, markers(list));

        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Scrolling first makes the holder at position 5 exist. The tap must start the detail
        // screen with that row's id, showing the rows still line up with their data after the
        // refresh and load.
        recycler.scrollToPosition(5);
        ShadowLooper.idleMainLooper();
        recycler.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(((MapSearchListAdapter) recycler.getAdapter()).getDatas().get(5).getId(),
                shadowOf(list).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void failedLoadsCanBeRetriedAndEmptyResultSaysSo() {
        MapSearchListActivity list = search("");
        Server.waitFor(() -> rows(list) == 5);
        // The base URL is static and shared, so it is saved here and restored in finally; later
        // tests then reach the server even if this one fails.
        String host = AppConfig.baseUrl;
        try {
            // Port 1 on the local host gives a connection failure, and the list shows the retry
            // toast.
            AppConfig.baseUrl = "http://127.0.0.1:1";
            pull(list, 300);
            Server.waitFor(() -> "加载失败请重试".equals(ShadowToast.getTextOfLatestToast()));
            AppConfig.baseUrl = host;
            // Each poll pulls again, so the condition repeats the gesture until a load lands and
            // the rows are back.
            Server.waitFor(() -> {
                pull(list, 300);
                return rows(list) == 5;
            });
            AppConfig.baseUrl = "http://127.0.0.1:1";
            pull(list, -300);
            AppConfig.baseUrl = host;
            Server.waitFor(() -> {
                pull(list, -300);
                return rows(list) == 8;
            });
        } finally {
            AppConfig.baseUrl = host;
        }

        // A keyword with no match ends in the no-results toast.
        search("不存在的机构");
        Server.waitFor(() -> "没有查询到相关机构".equals(ShadowToast.getTextOfLatestToast()));
    }
}
