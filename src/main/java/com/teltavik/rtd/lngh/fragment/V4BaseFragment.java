package com.teltavik.rtd.lngh.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.teltavik.rtd.util2.LoadingDialog;

/**
 * Support-library twin of {@link BaseFragment}, for pages hosted in a ViewPager. Subclasses load
 * lazily themselves: they override setUserVisibleHint and start their first load once the view
 * exists (onActivityCreated) and the page is visible.
 */
public abstract class V4BaseFragment extends Fragment implements View.OnClickListener {

    //对话框
    protected LoadingDialog loadingDialog = null;

    /**
     * 关闭对话框
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * 显示对话框; any dialog still showing is closed first.
     */
    protected void showLoading(String message) {
        dismissLoading();
        loadingDialog = new LoadingDialog(getActivity(), message);
        loadingDialog.showLoading();
    }

    /**
     * 处理点击事件
     */
    protected abstract void onViewClick(View v);

    /**
     * Returns whether the fragment consumed the key; the base class never does.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
