/*
 * Base for the app's fragments: it keeps one loading dialog, which subclasses open with
 * showLoading and close with dismissLoading, and it forwards clicks to the abstract onViewClick.
 * It also offers a key hook that consumes nothing unless a subclass overrides it. onCreate copies
 * two optional string arguments, and onCreateView supplies a plain text placeholder when a
 * subclass does not inflate its own layout.
 */
package com.teltavik.rtd.lngh.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.util2.LoadingDialog;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment
        implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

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
     * 显示对话框
     *
     * @param message
     */
    protected void showLoading(String message) {
        // Any dialog still open is closed first, so replacing the reference never leaves an older
        // dialog on screen with nothing left to close it.
        dismissLoading();
        loadingDialog = new LoadingDialog(getActivity(), message);
        loadingDialog.showLoading();
    }

    /**
     * 处理点击事件
     *
     * @param v
     */
    protected abstract void onViewClick(View v);

    public boolean onKeyDown(int keyCode) {
        // Returning false tells the caller the key was not consumed; subclasses override this to
        // take keys.
        return false;
    }

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Views that use this fragment as their click listener end up in the subclass's
        // onViewClick.
        onViewClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.emptyStr);
        return textView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
