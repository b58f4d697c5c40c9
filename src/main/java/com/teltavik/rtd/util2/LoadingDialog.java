/*
 * Shows a non-cancelable loading dialog built from a layout, with an animated image and a tip
 * text. The constructor builds a separate inner Dialog with its own style, and showLoading and
 * dismissDialog act on that inner dialog, not on this Dialog itself.
 */
package com.teltavik.rtd.util2;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavik.rtd.util.R;

public class LoadingDialog extends Dialog {
    private Context context = null;
    private Dialog loadingDialog = null;
    private TextView tipText = null;

    public LoadingDialog(Context cx, String text) {
        super(cx);
        this.context = cx;
        loadingDialog = createDialog(text);
    }

    private Dialog createDialog(String text) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.sc_loading_dialog, null);
        // The layout found in the inflated view becomes the inner dialog's content, sized to fill
        // it.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        tipText = (TextView) v.findViewById(R.id.loading_tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.sc_loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        tipText.setText(text);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public void showLoading() {
        loadingDialog.show();
    }

    /** 取消进度提示框 */
    public void dismissDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // Clearing the reference makes a second dismiss do nothing, so showLoading must
                // come before dismissal; this instance cannot be shown again afterwards.
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }
}
