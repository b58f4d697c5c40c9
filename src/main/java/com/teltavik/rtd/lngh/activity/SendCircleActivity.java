/*
 * Builds and sends one union-circle post from one of three exclusive sources, tried in send() in
 * this order: a shared link, picked pictures, or a picked video. A link is posted at once.
 * Pictures go through ImageUploader, and a video has its thumbnail saved and uploaded before the
 * video itself, with each stage reporting back through onTaskSuccess or onTaskFailure. Every route
 * ends in post(), whose request SendCircleProvider sends, with the reply arriving in onSuccess.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.imagepicker.bean.ImageItem;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.SendCircleProvider;
import com.teltavik.rtd.lngh.provider.model.SendCircleLinkDTO;
import com.teltavik.rtd.lngh.provider.model.SendCircleRequestDTO;
import com.teltavik.rtd.lngh.update.ImageUploader;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.util.FileUtils;
import com.teltavik.rtd.util2.ToastUtil;
import com.teltavik.rtd.video.MediaUtils;
import com.thirdparty.ui.window.ActivityStyler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Posts to the union circle, with an optional text of the user's: a web page link (extras
 * "title" and "share_url", from WebPageActivity's share dialog), or else pictures or one video
 * chosen through the system's picker, uploaded first.
 */
public class SendCircleActivity extends BaseActivity implements UpdateCallback {
    /** Post types by attachment; the protocol gives the values without names. */
    public static final String TYPE_IMAGE = "2";
    public static final String TYPE_VIDEO = "3";
    public static final String TYPE_LINK = "4";

    private String title;
    private String shareUrl;
    private EditText textEdit;
    private SendCircleProvider provider;
    private final ArrayList<ImageItem> pictures = new ArrayList<>();
    /**
     * Path of the copied video file, or null; it is never set while the pictures list is
     * non-empty.
     */
    private String videoPath;
    private TextView mediaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle);
        new ActivityStyler(this).apply(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.send_circle_title);

        title = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("share_url");
        ((TextView) findViewById(R.id.tv_send_circle_link_title)).setText(title);
        ((TextView) findViewById(R.id.tv_send_circle_link_url)).setText(shareUrl);
        textEdit = (EditText) findViewById(R.id.et_send_circle_text);
        findViewById(R.id.btn_send_circle).setOnClickListener(v -> send());
        // A non-empty share_url puts the screen in link mode, showing the link card and hiding the
        // media pickers. send() makes the same test first, so a link wins over any chosen media.
        boolean link = !TextUtils.isEmpty(shareUrl);
        findViewById(R.id.ll_send_circle_link).setVisibility(link ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_send_circle_media).setVisibility(link ? View.GONE : View.VISIBLE);
        mediaText = (TextView) findViewById(R.id.tv_send_circle_media);
        findViewById(R.id.btn_send_circle_pictures).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1));
        findViewById(R.id.btn_send_circle_video).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), 2));

        provider = new SendCircleProvider();
        provider.setListener(this);
    }

    /** A picked picture (1) is added to the pictures, a picked video (2) replaces them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path;
        try {
            // The picked content is copied to a local file first, because the size decode and both
            // uploads work on file paths. On IOException the toast shows and the earlier choice
            // stays as it was.
            path = FileUtils.copyPicked(this, data.getData());
        } catch (IOException e) {
            ToastUtil.showShort(this, getString(R.string.send_circle_upload_failed));
            return;
        }
        if (requestCode == 1) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the bounds are decoded, so no bitmap is allocated. If the file cannot be
            // decoded, outWidth and outHeight come back as -1 and are stored as they are.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            ImageItem picture = new ImageItem();
            picture.path = path;
            picture.width = bounds.outWidth;
            picture.height = bounds.outHeight;
            // Choosing a picture drops any chosen video, which keeps the two kinds exclusive.
            videoPath = null;
            pictures.add(picture);
            // The label shows the running count, for example 3 after the third picked picture.
            mediaText.setText(getString(R.string.send_circle_pictures_chosen, pictures.size()));
        } else if (requestCode == 2) {
            pictures.clear();
            videoPath = path;
            mediaText.setText(R.string.send_circle_video_chosen);
        }
    }

    private void send() {
        if (!TextUtils.isEmpty(shareUrl)) {
            SendCircleLinkDTO link = new SendCircleLinkDTO();
            link.webpage_url = shareUrl;
            link.title = title;
            showLoading(getString(R.string.doingNetwork));
            post(TYPE_LINK, JSON.toJSONString(link));
        } else if (!pictures.isEmpty()) {
            showLoading(getString(R.string.doingNetwork));
            // ImageUploader is a shared instance, so the listener is set again before each upload
            // to make its callbacks land on this activity.
            ImageUploader.getInstance().setListener(this);
            ImageUploader.getInstance().prepareImages(pictures, this, false);
        } else if (videoPath != null) {
            // The video's thumbnail is uploaded first (659729), then the video (659731).
            showLoading(getString(R.string.doingNetwork));
            ImageUploader.getInstance().setListener(this);
            // The thumbnail goes beside the video with .jpg appended, so clip.mp4 becomes
            // clip.mp4.jpg in the same folder. getParent and getName split that path again for
            // saveBitmap.
            File saved = new File(videoPath + ".jpg");
            Bitmap thumbnail = MediaUtils.createVideoThumbnail(videoPath, 512, 384, MediaStore.Images.Thumbnails.MINI_KIND);
            // A failure at any stage stops the chain here: a null bitmap, or a non-zero result
            // from saveBitmap or uploadThumbnail. Each reports 659730, which hides the loading and
            // shows the generic toast.
            if (thumbnail == null || MediaUtils.saveBitmap(thumbnail, saved.getParent() + File.separator, saved.getName()) != 0
                    || ImageUploader.getInstance().uploadThumbnail(saved.getPath()) != 0) {
                onTaskFailure(659730, null);
            }
        } else {
            // With nothing chosen, no request is sent and no loading is shown.
            ToastUtil.showShort(this, getString(R.string.send_circle_choose_media));
        }
    }

    private void post(String type, String content) {
        SendCircleRequestDTO request = new SendCircleRequestDTO();
        // The session token and the typed text go with every post type; an empty text is sent as
        // an empty string.
        request.token = AppSession.token;
        request.type = type;
        request.content = content;
        request.msg_text = textEdit.getText().toString();
        provider.sendCircle(JSON.toJSONString(request));
    }

    /** The pictures uploaded (655633), the thumbnail (659729) or the video (659731). */
    @Override
    public void onTaskSuccess(int code, Object data) {
        switch (code) {
            case 655633:
                post(TYPE_IMAGE, (String) data);
                break;
            case 659729:
                // A successful thumbnail starts the video upload, and a non-zero return from it is
                // handled as failure 659732.
                if (ImageUploader.getInstance().uploadVideo(videoPath) != 0) {
                    onTaskFailure(659732, null);
                }
                break;
            case 659731:
                post(TYPE_VIDEO, (String) data);
                break;
            default:
                break;
        }
    }

    /** An upload failed: 655634 (pictures), 659730 (thumbnail) or 659732 (video). */
    @Override
    public void onTaskFailure(int code, Object data) {
        hideLoading();
        // A String payload is shown as it is; anything else, including null, falls back to the
        // generic upload-failed text.
        ToastUtil.showShort(this, data instanceof String ? (String) data : getString(R.string.send_circle_upload_failed));
    }

    @Override
    public void onSuccess(int msgType, Object oData) {
        switch (msgType) {
            // On 398945 the success toast shows and the screen closes. On 398946 the payload, cast
            // to String, is shown and the screen stays open with the choice kept.
            case 398945:
                hideLoading();
                ToastUtil.showShort(this, getString(R.string.send_circle_success));
                finish();
                break;
            case 398946:
                hideLoading();
                ToastUtil.showShort(this, (String) oData);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleEvent(int eventType, Object eventData) {
        // Any event type hides the loading; the event data is ignored.
        hideLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        provider.detachListener();
        super.onDestroy();
    }
}
