/*
 * Loads a web page lazily: the URL comes from the param1 argument, and nothing is inflated until
 * the fragment both has its view and holds the user-visible hint. setUserVisibleHint and onResume
 * reach loadIfReady, which starts a two-second main-thread timer. When the timer completes, it
 * hides the loading view, inflates the web view from a ViewStub and loads the URL. Losing
 * visibility or the view disposes the timer, and the pending and viewCreated flags decide whether
 * a later visible hint starts it again.
 */
package com.teltavik.rtd.lngh.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.widget.LoadingView;
import com.teltavik.rtd.lngh.widget.TeltavikWebView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 公司简介
 *
 */
public class WebAboutUsFragment extends V4BaseFragment {
    /**
     * Copy of the user-visible hint, kept by setUserVisibleHint.
     */
    protected boolean visible;
    private String url;
    private String extra;

    LoadingView loadingView;
    private TeltavikWebView webView;
    private View rootView;
    /**
     * Set in onActivityCreated and cleared in onDestroyView, so a visible hint that arrives while
     * there is no view does not start the load.
     */
    private boolean viewCreated;
    private ViewStub webViewStub;
    /**
     * Handle of the running timer, kept so cancelTimer can stop it.
     */
    private Disposable disposable;
    /**
     * Stays true until the web view has been inflated, so becoming visible again before then
     * schedules the load again; set again when the view is destroyed.
     */
    private boolean pending = true;

    public WebAboutUsFragment() {
    }

    /**
     * param1 is the page URL, and param2 is stored as extra.
     */
    public static WebAboutUsFragment newInstance(String param1, String param2) {
        WebAboutUsFragment fragment = new WebAboutUsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only marks the view ready; the load itself starts from onResume or a later visible
        // hint.
        viewCreated = true;
        prepare();
    }

    private void prepare() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("param1");
            extra = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        webViewStub = (ViewStub) rootView.findViewById(R.id.view_stub);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still pending for this view is dropped; a view created again loads the page anew.
        cancelTimer();
        viewCreated = false;
        pending = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated starts no load, so a fragment already marked visible before its view
        // existed starts it here by replaying the hint.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    // 可见时加载页面，不可见时取消定时器
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            loadIfReady();
        } else {
            visible = false;
            cancelTimer();
        }
    }

    private void loadIfReady() {
        if (viewCreated && visible) {
            if (pending) {
                // Disposing any earlier timer first keeps one timer running, since a ViewStub can
                // be inflated only once.
                cancelTimer();
                scheduleLoad();
            }
        }
    }

    private void scheduleLoad() {
        // The timer emits a single value after 2 seconds on the main thread and completes, so the
        // view work in onComplete runs on the UI thread.
        Observable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        WebAboutUsFragment.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Long value) {
                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.INVISIBLE);
                        webViewStub.setLayoutResource(R.layout.fragment_service);
                        // The stub is replaced by the inflated layout, which is why pending is
                        // cleared right after to block a second inflate.
                        View newInflate = webViewStub.inflate();
                        webView = (TeltavikWebView) newInflate.findViewById(R.id.homePageWebView);
                        webView.loadPage(url);
                        pending = false;
                    }
                });
    }

    protected void cancelTimer() {
        // Does nothing when no timer was started or it has already finished.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
        }
    }
}
