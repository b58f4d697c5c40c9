/*
 * Shows a fixed points page in a web view, lets the back key step through its history, and
 * refreshes the page on events from the EventBus singleton. The registration made in onCreateView
 * is undone in onDestroyView, so events reach it only while its view exists.
 */
package com.teltavik.rtd.lngh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.entity.EventData;
import com.teltavik.rtd.lngh.widget.EventBus;
import com.teltavik.rtd.lngh.widget.TeltavikWebView;
import com.squareup.otto.Subscribe;

/**
 * 积分页面
 *
 */
public class PointsFragment extends BaseFragment {

    private String firstArg;
    private String secondArg;
    /**
     * Loaded on view creation and again on the tag 10000 and tag 22228 events.
     */
    public static String pointsUrl = "http://app.portal.example/app/views/points/pointsIndex.html";
    private TeltavikWebView webView;

    public PointsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        webView = (TeltavikWebView) rootView.findViewById(R.id.homePageWebView);
        loadPoints();
        EventBus.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 按键处理，网页可后退时后退
     * @param keyCode
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        // True only when the page had back history and went back.
        return goBackIfPossible();
    }

    public boolean goBackIfPossible() {
        boolean r = false;
        if (webView.canGoBackPage()) {
            webView.goBackPage();
            r = true;
        }
        return r;
    }

    public void loadPoints() {
        try {
            webView.loadPage(pointsUrl);
        } catch (Exception ignored) {

        }
    }

    /**
     * Like loadPoints, this loads pointsUrl from the start instead of reloading the page now
     * shown; refreshWebView does the latter.
     */
    public void reloadPoints() {
        try {
            webView.loadPage(pointsUrl);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onViewClick(View v) {
        v.getId();
    }

    @Subscribe
    public void LoginSuccessReload(EventData eventData) {
        //登录成功通知,重新加载页面
        if (eventData != null && eventData.getEventTag() == 10000 && eventData.getContent().equals("success")) {
            reloadPoints();
        }
        // Tag 22224 reloads whatever page is open, keeping the user's navigation.
        if (eventData != null && eventData.getEventTag() == 22224 && eventData.getContent().equals("success")) {
            refreshWebView();
        }
        // Content for tag 22228 is cast to Integer, and only -1 triggers a fresh load.
        if (eventData != null && eventData.getEventTag() == 22228 &&
                ((Integer) eventData.getContent()).intValue() == -1) {
            reloadPoints();
        }
    }

    public void refreshWebView() {
        // Exceptions from the web view are caught and dropped, as in loadPoints and reloadPoints.
        try {
            webView.reloadPage();
        } catch(Exception ignore) {

        }
    }
}
