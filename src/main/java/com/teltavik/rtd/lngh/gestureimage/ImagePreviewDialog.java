/*
 * Shows a list of image URLs as a full-screen, swipeable gallery with a row of dots, and lets the
 * user save the image in view from a sheet that opens on long press. The constructor builds the
 * whole view tree up front: pager, adapter, tap and long-press handlers, page listener and dots.
 * show wraps that tree in a Dialog and dismiss closes it. currentPosition is shared state: the
 * page listener and dot setup move it, and the save action reads it to pick which URL to save.
 */
package com.teltavik.rtd.lngh.gestureimage;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.widget.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog {


    private Context context;
    private Dialog dialog;
    private View dialogView;
    private ViewPager pager;
    /**
     * Index of the page in view. onPageSelected only moves it when there are at least two images,
     * so with one image it keeps the value passed in.
     */
    private int currentPosition = 0;
    /**存图片地址*/
    private List<String> imageUrls = new ArrayList<>();
    /**指示器*/
    private LinearLayout indicatorLayout;
    /**指示器单个*/
    private View indicatorDot;
    /**图片长按下载dialog*/
    private Dialog downloadDialog;


    /**
     * Builds the pager and indicator views now. show only wraps them in a dialog. currentPosition
     * is the page shown first and must be a valid index into imageUrls.
     */
    public ImagePreviewDialog(Context context, int currentPosition, List<String> imageUrls) {
        this.context = context;
        this.currentPosition = currentPosition;
        this.imageUrls = imageUrls;
        // Must run after the three fields are set, because setupViews and addIndicators read
        // context, imageUrls and currentPosition.
        setupViews();
    }


    /**
     * 显示下载dialog
     */
    private void showDownloadDialog(final View targetView) {

        // Each long press builds a new sheet. The field holds the latest one so the save callbacks
        // can dismiss it.
        downloadDialog = new Dialog(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_image_download, null);
        ((RelativeLayout) contentView.findViewById(R.id.rl_download)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils.isFastClick()) { //防多次点击
                    return;
                }

                // Saves the URL at currentPosition, not the page that was long-pressed, together
                // with the pressed view. Both the success and failure callbacks close the sheet.
                ImageLoader.saveToGallery(imageUrls.get(currentPosition), targetView, context, new ImageLoader.SaveCallback() {
                    @Override
                    public void onSaved() {
                        Toast.makeText(context, "图片已保存至Pictures/Xflg/文件夹", Toast.LENGTH_SHORT).show();
                        downloadDialog.dismiss();
                    }

                    @Override
                    public void onSaveFailed() {
                        Toast.makeText(context, "图片保存失败请重试", Toast.LENGTH_SHORT).show();
                        downloadDialog.dismiss();
                    }
                });

            }
        });
        downloadDialog.setContentView(contentView);
        Window dialogWindow = downloadDialog.getWindow();
        // Full width, only as tall as its content, and anchored to the bottom, so it shows as a
        // bottom sheet.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.animationStyle);
        downloadDialog.setCanceledOnTouchOutside(true);
        downloadDialog.show();
    }


    /**
     * 初始化布局
     */
    private void setupViews() {

        // Inflated with no parent because show later sets it as the dialog's content.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view_gesture, null);
        pager = (ViewPager) dialogView.findViewById(R.id.frame_pager);
        indicatorLayout = (LinearLayout) dialogView.findViewById(R.id.main_linear);

        // Frames data
        final PhotoPagerAdapter adapter = new PhotoPagerAdapter(pager, imageUrls, context);
        pager.setAdapter(adapter);
        // 12 px gap between neighbouring pages while swiping.
        pager.setPageMargin(12);

        //item点击事件, 长按事件
        adapter.setItemClickListener(new PhotoPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                // A single tap on an image closes the whole preview.
                dismiss();
            }

            @Override
            public void onItemLongClick(View targetView) {  //图片长按下载

                showDownloadDialog(targetView);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dots exist only when there are at least two images, so without this check
                // getChildAt would return null for a single image. The old dot is switched off
                // before currentPosition moves to the new page.
                if (imageUrls.size() > 1) {
                    //把前一个设置为未被选择的状态
                    indicatorLayout.getChildAt(currentPosition).setEnabled(false);
                    //把滑动到的设置为选择的状态
                    indicatorLayout.getChildAt(position).setEnabled(true);
                    //把滑动到的设置为当前的currentPosition
                    currentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //给指示器添加白点
        addIndicators();
    }

    /**
     * 添加指示器（白点）
     */
    private void addIndicators() {
        // A single image gets no dots and stays on page 0.
        if (imageUrls.size() > 1) {
            for (int i = 0; i < imageUrls.size(); i++) {
                // Dots start disabled, which is the unselected look. For three images this adds
                // three 10×10 px views with left margins of 0, 10 and 10 px.
                indicatorDot = new View(context);
                //设置背景选择器
                indicatorDot.setBackgroundResource(R.drawable.background);
                //设置默认为不可用（白点）
                indicatorDot.setEnabled(false);
                //设置布局
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
                // Every dot after the first gets a left margin.
                if (i != 0) {
                    //设置与前一个的距离
                    params.leftMargin = 10;
                }
                //给LinearLayout添加小白点
                indicatorLayout.addView(indicatorDot, params);
            }

            // Jumps to the start page and lights its dot. currentPosition must be below
            // imageUrls.size(), or getChildAt returns null.
            pager.setCurrentItem(currentPosition);
            //一开始设置当前位点为亮色状态（可用）
            indicatorLayout.getChildAt(currentPosition).setEnabled(true);
        }
    }


    /**
     * 显示对话框
     */
    public void show() {
        // The dialog is created on the first call and reused after that, so repeated show calls
        // reopen the same window around the same pager.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.gestureImgStyle);
            dialog.setContentView(dialogView);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(true);

        }
        dialog.show();
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
            // Does nothing before the first show or when the dialog is already hidden.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
    }


}
