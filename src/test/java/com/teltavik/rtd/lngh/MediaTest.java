/*
 * Robolectric tests that drive the app's document, video, picture, avatar, circle-post, update,
 * cache and ffmpeg features through its real screens and helpers, against a local server reached
 * through Server.get(). The class is itself the UpdateCallback handed to the uploader and the
 * updater. Their success and failure reports both go into one synchronized list in arrival order,
 * and awaitResult takes them oldest first. Most screens are built from the intent that a page
 * bridge call starts. Downloads and uploads finish off the main thread, so each test waits on a
 * server or view condition with Server.waitFor before it asserts.
 */
package com.teltavik.rtd.lngh;

import static org.junit.Assert.assertArrayEquals;
import static com.teltavik.rtd.lngh.SettingsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.teltavik.rtd.lngh.activity.DownloadActivity;
import com.teltavik.rtd.lngh.activity.LoginActivity;
import com.teltavik.rtd.lngh.activity.MainTabActivity;
import com.teltavik.rtd.lngh.activity.SendCircleActivity;
import com.teltavik.rtd.lngh.activity.VideoActivity;
import com.teltavik.rtd.lngh.gestureimage.MyImageCropActivity;
import com.teltavik.rtd.lngh.provider.model.SendCircleImgDTO;
import com.teltavik.rtd.lngh.provider.model.SendCircleVideoDTO;
import com.teltavik.rtd.lngh.provider.model.CheckAppUpdateResponseBean;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.update.ApkUpdater;
import com.teltavik.rtd.lngh.update.ImageUploader;
import com.teltavik.rtd.lngh.update.UpdateCallback;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.lngh.widget.FileCache;
import com.teltavik.rtd.lngh.widget.JsInterface;
import com.teltavik.rtd.util.FileMd5Util;
import com.teltavik.rtd.util.SecurePrefs;
import com.teltavik.rtd.util.StringMd5Util;
import com.teltavik.rtd.video.CommandListener;
import com.teltavik.rtd.video.FfmpegRunner;
import com.teltavik.rtd.video.LoadListener;
import com.teltavik.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Documents, video, pictures and uploads, from the web page bridge and the uploader to the server. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest implements UpdateCallback {
    /** What the uploader and the updater reported: code, data. */
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onTaskSuccess(int code, Object data) {
        // Each report is stored as a two-element array of code and data, so tests can read the
        // code as element 0 and the payload as element 1.
        results.add(new Object[]{code, data});
    }

    @Override
    public void onTaskFailure(int code, Object data) {
        // Failures share the success list, so a test tells them apart only by the code. For
        // example, the revoked-session avatar upload reports 917777.
        onTaskSuccess(code, data);
    }

    @BeforeClass
    public static void server() {
        // Server.get() is reached once before any test runs, so whatever it sets up happens before
        // the first screen is built.
        Server.get();
    }

    /** A document or video the server holds. */
    private static String doc(String name) {
        // For example, "notice.docx" gives the server URL followed by /mobile_app/doc/notice.docx.
        return Server.get().url() + "/mobile_app/doc/" + name;
    }

    private static byte[] fetch(String url) throws Exception {
        // The whole body is read and the stream is closed. The bytes serve as the expected content
        // when compared with what the app saved.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A web page's bridge call, as MainTabActivity receives it; returns the screen it starts. */
    private static Intent fromPage(Consumer<JsInterface> call) {
        // The main screen is built first, because only its shadow can report which screen the
        // bridge call starts.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        call.accept(WebTest.ownPageBridge());
        // Runs whatever the bridge call posted to the main thread, so the started intent is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    private static DownloadActivity downloadScreen(String url, String name) {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                fromPage(page -> page.showDownloadScene(url, name))).setup().get();
        // A tap before the start/pause control has its listener would do nothing, so the screen
        // counts as ready only once the listener is set.
        Server.waitFor(() -> screen.findViewById(R.id.ll_start_and_pause).hasOnClickListeners());
        return screen;
    }

    private static String picture(int rgb) throws Exception {
        // createTempFile gives each call its own file, so two pictures of different colours never
        // overwrite each other.
        File file = File.createTempFile("pic", ".png");
        Files.write(file.toPath(), StubServer.png(rgb));
        return file.getPath();
    }

    /** Taps the button that opens the system's picker and answers it with the file. */
    private static void pick(Activity screen, int button, String path) {
        // The button must start a GET_CONTENT intent, and the assertion fails if it starts
        // anything else.
        screen.findViewById(button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers as the system picker would, with RESULT_OK and a file URI for the path.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /** The circle page's post button, signed in; sends the post and returns what the server keeps. */
    private static JSONObject postFromTheCircle(Consumer<SendCircleActivity> choose) {
        SendCircleActivity send = Robolectric.buildActivity(SendCircleActivity.class,
                fromPage(JsInterface::showSendScene)).setup().get();
        // The caller's choice of media is applied before the text is entered and the send button
        // is tapped.
        choose.accept(send);
        ((EditText) send.findViewById(R.id.et_send_circle_text)).setText("工会活动");
        send.findViewById(R.id.btn_send_circle).performClick();
        // The screen finishing is taken as the sign that the post has been sent.
        Server.waitFor(send::isFinishing);
        // The posts list is locked while it is read, and the newest entry is the post this call
        // just sent.
        synchronized (Server.get().posts) {
            return Server.get().posts.get(Server.get().posts.size() - 1);
        }
    }

    private Object[] awaitResult() {
        // Waits for at least one report, then removes the oldest. A report left over from one step
        // would therefore be taken by the next step's wait.
        Server.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void documentDownloadsWithProgressAndOpensInItsViewer() throws Exception {
        DownloadActivity screen = downloadScreen(doc("notice.docx"), "通知");
        screen.findViewById(R.id.ll_start_and_pause).performClick();
        View open = screen.findViewById(R.id.tv_open);
        Server.waitFor(() -> open.getVisibility() == View.VISIBLE);

        // The file is saved under the display name plus the URL's extension: "通知" and ".docx" give
        // 通知.docx in xflg/doc.
        File file = new File(Environment.getExternalStorageDirectory(), "xflg/doc/通知.docx");
        assertArrayEquals(fetch(doc("notice.docx")), Files.readAllBytes(file.toPath()));
        ProgressBar progress = screen.findViewById(R.id.progressView);
        // The bar's maximum equals the file length, so progress is counted in bytes and a full bar
        // means the whole file arrived.
        assertEquals(file.length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());

        open.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // A .docx file maps to application/msword and is handed to the viewer through the app's
        // own file provider authority.
        assertEquals("application/msword", viewer.getType());
        assertEquals("com.teltavik.rtd.lngh.fileProvider", viewer.getData().getAuthority());

        // slides downloaded before, whatever the case of their type, open in the slide viewer
        Files.write(new File(file.getParentFile(), "讲稿.PPTX").toPath(), "slides".getBytes());
        // No start tap follows. The 讲稿.PPTX already on disk is what must make the open control
        // ready.
        DownloadActivity slides = Robolectric.buildActivity(DownloadActivity.class,
                fromPage(page -> page.showDownloadScene(doc("talk.PPTX"), "讲稿"))).setup().get();
        Server.waitFor(() -> slides.findViewById(R.id.tv_open).hasOnClickListeners());
        slides.findViewById(R.id.tv_open).performClick();
        // The upper-case PPTX extension still maps to the PowerPoint type.
        assertEquals("application/vnd.ms-powerpoint", shadowOf(slides).getNextStartedActivity().getType());
    }

    @Test
    public void pauseStopsTheDownloadAndAPartialOneGoesOnFromWhereItStopped() throws Exception {
        DownloadActivity paused = downloadScreen(doc("budget.xls"), "预算");
        View startPause = paused.findViewById(R.id.ll_start_and_pause);
        // The first tap starts the download and the second pauses it, which puts the start hint
        // back.
        startPause.performClick();
        startPause.performClick();
        assertEquals(paused.getString(R.string.download_click_start),
                ((TextView) paused.findViewById(R.id.tv_down_hint)).getText().toString());
        // The pause and the idle give any callbacks still in flight time to arrive. The open
        // control must stay hidden afterwards, showing the download did not complete.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, paused.findViewById(R.id.tv_open).getVisibility());

        // What a paused download left: its first bytes in the part file.
        File dir = new File(Environment.getExternalStorageDirectory(), "xflg/doc");
        // mkdirs is called because this test may run before any other has created the folder.
        dir.mkdirs();
        byte[] kept = "KEPT-FROM-BEFORE".getBytes();
        // A partial download is kept as the display name, the extension and ".part", here
        // 章程.pdf.part.
        Files.write(new File(dir, "章程.pdf.part").toPath(), kept);
        DownloadActivity resumed = downloadScreen(doc("rules.pdf"), "章程");
        resumed.findViewById(R.id.ll_start_and_pause).performClick();
        Server.waitFor(() -> resumed.findViewById(R.id.tv_open).getVisibility() == View.VISIBLE);
        byte[] expected = fetch(doc("rules.pdf"));
        // "KEPT-FROM-BEFORE" is 16 bytes, so the expected file is the server's bytes with its
        // first 16 replaced. Matching it proves the download resumed at offset 16 rather than
        // starting over.
        System.arraycopy(kept, 0, expected, 0, kept.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "章程.pdf").toPath()));
    }

    @Test
    public void videoFromAPageDownloadsThenPlays() throws Exception {
        // The bridge receives a thumbnail URL and the video URL, and the resulting intent opens
        // the video screen.
        Intent intent = fromPage(page -> page.showVideoPlayScene(Server.get().url() + "/szgh_cms/img/v.png", doc("intro.mp4")));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.videoView);
        Server.waitFor(() -> video.getVisibility() == View.VISIBLE);
        // The cached path is AppConfig.videoDir followed by the URL's file name, intro.mp4.
        String cached = AppConfig.videoDir + "intro.mp4";
        assertEquals(cached, shadowOf(video).getVideoPath());
        assertArrayEquals(fetch(doc("intro.mp4")), Files.readAllBytes(new File(cached).toPath()));
    }

    @Test
    public void cachedVideoPlaysAtOnceAndAMissingOneSaysTheDownloadFailed() throws Exception {
        // The file holds only "kept", not a real video. The screen must play it by name alone,
        // without going to the server.
        File cached = new File(AppConfig.videoDir, "offline.mp4");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "kept".getBytes());
        Intent intent = new Intent().putExtra("thumbnail_url", "").putExtra("video_url", doc("offline.mp4"));
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.videoView);
        // The video is visible right after setup with no wait, because the cached copy is used
        // directly.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(cached.getPath(), shadowOf(video).getVideoPath());

        // The same intent is reused with a URL the server does not hold. The failure toast must
        // show and the video must stay INVISIBLE.
        intent.putExtra("video_url", doc("gone.mp4"));
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.downloadCircleVideoFail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void imageBrowserPagesClosesAndSavesThePictureToTheGallery() throws Exception {
        String base = Server.get().url() + "/szgh_cms/img/";
        // The JSON lists three picture URLs, and currentIndex 1 opens the browser dialog on the
        // second one.
        fromPage(page -> page.showImageBrowserScene("{\"imageURLs\":[\"" + base + "a.png\",\"" + base + "b.png\",\""
                + base + "c.png\"],\"currentIndex\":1}"));
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        ViewPager pager = browser.findViewById(R.id.frame_pager);
        ViewGroup dots = browser.findViewById(R.id.main_linear);
        assertEquals(1, pager.getCurrentItem());
        // The enabled dot marks the current page, so the dots track the pager.
        assertTrue(dots.getChildAt(1).isEnabled());

        // Moving to page 2 must disable dot 1 and enable dot 2 once the main thread has run.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());

        SubsamplingScaleImageView image = pager.findViewById(R.id.imageView);
        // The picture view loads its tiles when drawn, and takes a long press once ready.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Drawing is repeated on every round of the wait until the view reports it is ready.
        Server.waitFor(() -> {
            image.draw(canvas);
            return image.isReady();
        });
        // A down event with no matching up, then 700 ms of idle time, carries the press past the
        // long-press delay, which opens the save dialog.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // The save control is found in the latest dialog, the one the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        Server.waitFor(() -> "图片已保存至Pictures/Xflg/文件夹".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must land in Pictures/Xflg, and its bytes must match c.png, the page
        // shown at the time of the press.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Xflg").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(fetch(base + "c.png"), Files.readAllBytes(saved[0].toPath()));
        // The first broadcast the app sent must be a media-scanner scan, so the gallery picks up
        // the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A plain tap on the picture closes the whole dialog.
        pager.findViewById(R.id.imageView).performClick();
        assertFalse(browser.isShowing());
    }

    @Test
    public void minePageSignsInAndChangesTheAvatar() throws Exception {
        // The account is cleared first, so the mine page offers its sign-in entry instead of a
        // signed-in user.
        SessionStore.getInstance().clearAccount();
        StubServer.User user = Server.get().addUser("13800001101", "abc12345");
        // Name and state are set on the server's user before sign-in, so the login response
        // carries them.
        user.userName = "李四";
        user.verifyState = "0";
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.mine_login).performClick();
        LoginActivity login = SettingsTest.next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("13800001101");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("abc12345");
        login.findViewById(R.id.loginButton).performClick();
        Server.waitFor(login::isFinishing);
        // After sign-in, the same view that offered sign-in shows the user's name.
        assertEquals("李四", SettingsTest.text(main.getWindow().getDecorView(), R.id.mine_login));

        ImageView avatar = main.findViewById(R.id.mine_avatar);
        pick(main, R.id.mine_avatar, picture(0x3366CC));
        // Picking an avatar leads to the crop screen, whose intent is read next from the main
        // screen.
        Intent cropping = shadowOf(main).getNextStartedActivity();
        MyImageCropActivity crop = Robolectric.buildActivity(MyImageCropActivity.class, cropping).setup().get();
        // OK is tapped only after the crop viewer holds a bitmap. The crop test further down shows
        // that OK on a picture that never loaded crops nothing.
        Server.waitFor(() -> ((ImageView) crop.findViewById(R.id.image_crop_viewer)).getDrawable() instanceof BitmapDrawable);
        crop.findViewById(R.id.btn_ok).performClick();
        Server.waitFor(crop::isFinishing);
        // The crop screen's result intent is handed back to the main screen under request code
        // 1004.
        shadowOf(main).receiveResult(cropping, 1004, shadowOf(crop).getResultIntent());

        // The upload finishes off the main thread, and the server's record changes from empty to
        // the new avatar URL.
        Server.waitFor(() -> !user.avatar.isEmpty());
        String url = user.avatar;
        Server.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // The app keeps the same URL the server holds, under session_avatar in SecurePrefs.
        assertEquals(url, SecurePrefs.getInstance().getValue("session_avatar"));
        assertTrue(fetch(url).length > 0);
    }

    @Test
    public void circlePagePostsTwoPictures() throws Exception {
        logIn("13800001104");
        String first = picture(0xCC3333);
        String second = picture(0x3333CC);
        JSONObject post = postFromTheCircle(send -> {
            // Two picks from the same button add two pictures to one post.
            pick(send, R.id.btn_send_circle_pictures, first);
            pick(send, R.id.btn_send_circle_pictures, second);
        });
        assertEquals(SendCircleActivity.TYPE_IMAGE, post.getString("type"));
        assertEquals("工会活动", post.getString("msg_text"));
        List<SendCircleImgDTO> images = JSON.parseArray(post.getString("content"), SendCircleImgDTO.class);
        assertEquals(2, images.size());
        // Each image's md5 must be a key in the server's files, so both pictures were uploaded
        // before the post was sent.
        assertTrue(Server.get().files.keySet().containsAll(Arrays.asList(images.get(0).img_md5, images.get(1).img_md5)));
    }

    @Test
    public void circlePagePostsAVideoWithItsThumbnail() throws Exception {
        logIn("13800001105");
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), fetch(doc("intro.mp4")));
        JSONObject post = postFromTheCircle(send -> {
            pick(send, R.id.btn_send_circle_video, video.getPath());
            // the picked copy: a video of 320x240 and 1 s, whose middle frame the host's retriever gives
            String copy = new File(send.getFilesDir(), "picked").listFiles()[0].getPath();
            // The metadata is registered on the app's copy under filesDir/picked, not on the temp
            // file, because the copy is what the retriever reads. listFiles()[0] takes that single
            // copy.
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            // The frame time is in microseconds, so 500000 is half of the 1000 ms duration.
            ShadowMediaMetadataRetriever.addFrame(copy, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        });
        assertEquals(SendCircleActivity.TYPE_VIDEO, post.getString("type"));
        SendCircleVideoDTO media = JSON.parseObject(post.getString("content"), SendCircleVideoDTO.class);
        // The reported md5 equals the md5 of the original file, and the server holds identical
        // bytes, so the video was uploaded unchanged.
        assertEquals(FileMd5Util.digestFileHex(video.getPath()), media.video_md5);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Server.get().files.get(media.video_md5));
        assertTrue(Server.get().files.containsKey(media.thumbnail));
    }

    @Test
    public void circlePostAsksForLogInOrMediaAndStaysOpenWhenAnUploadFails() throws Exception {
        SessionStore.getInstance().clearAccount();
        // While signed out, the bridge call starts the login screen instead of the send screen.
        assertEquals(LoginActivity.class.getName(), fromPage(JsInterface::showSendScene).getComponent().getClassName());
        StubServer.User user = logIn("13800001106");
        SendCircleActivity send = Robolectric.buildActivity(SendCircleActivity.class,
                fromPage(JsInterface::showSendScene)).setup().get();
        // Sending with no media picked gives the choose-media toast at once, with no wait and no
        // upload.
        send.findViewById(R.id.btn_send_circle).performClick();
        assertEquals(send.getString(R.string.send_circle_choose_media), ShadowToast.getTextOfLatestToast());

        pick(send, R.id.btn_send_circle_pictures, picture(0x33CC33));
        // Revoking the user's tokens makes the server refuse the upload. The failed-upload toast
        // must show and the screen must stay open.
        Server.get().revokeTokens(user);
        send.findViewById(R.id.btn_send_circle).performClick();
        Server.waitFor(() -> send.getString(R.string.send_circle_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }

    @Test
    public void circleImagesUploadCompressedOrOriginalAndASingleImageUploads() throws Exception {
        logIn("13800001102");
        ImageItem item = new ImageItem();
        item.path = picture(0xCC3333);
        // The size is set by hand to match the 8x8 picture.
        item.width = item.height = 8;
        // The original file's md5 is what tells whether the uploader sent the original or a
        // compressed copy.
        String originalMd5 = FileMd5Util.digestFileHex(item.path);
        ImageUploader uploader = ImageUploader.getInstance();
        uploader.setListener(this);

        // The first round uploads compressed copies and the second uploads originals.
        for (boolean original : new boolean[]{false, true}) {
            // The same item is passed twice, and each round ends in one report whose data is a
            // JSON array of two entries.
            uploader.prepareImages(Arrays.asList(item, item), RuntimeEnvironment.getApplication(), original);
            Object[] result = awaitResult();
            assertEquals(655633, result[0]);
            List<SendCircleImgDTO> images = JSON.parseArray((String) result[1], SendCircleImgDTO.class);
            assertEquals(2, images.size());
            for (SendCircleImgDTO image : images) {
                // fetch throws when the server has no such file, so this line doubles as a check
                // that each image was uploaded.
                fetch(Server.get().url() + "/mobile_app/file/" + image.img_md5);
                // The md5 matches the original only when originals were asked for, since a
                // compressed copy has different bytes.
                assertEquals(original, originalMd5.equals(image.img_md5));
            }
        }

        // uploadSingleImage returns 0 at once, and its outcome arrives later as a report under its
        // own code.
        assertEquals(0, uploader.uploadSingleImage(item.path));
        assertEquals(659733, awaitResult()[0]);
    }

    @Test
    public void uploadFailsWithAnEndedSessionOrAMissingFile() throws Exception {
        logIn("13800001103");
        ImageUploader uploader = ImageUploader.getInstance();
        uploader.setListener(this);
        // A path with no file makes uploadAvatar return 1 straight away.
        assertEquals(1, uploader.uploadAvatar("/no/such/picture.png"));

        Server.get().revokeTokens(Server.get().users.get("13800001103"));
        uploader.uploadAvatar(picture(0x33CC33));
        // After the revoke the upload is reported under 917777, and the server's avatar stays
        // empty.
        assertEquals(917777, awaitResult()[0]);
        assertEquals("", Server.get().users.get("13800001103").avatar);
    }

    @Test
    public void apkUpdateChecksItsDownloadAndStopsReportingProgress() throws Exception {
        CheckAppUpdateResponseBean update = new CheckAppUpdateResponseBean();
        update.url = doc("slides.ppt");
        // The expected checksum is StringMd5Util over the body decoded as UTF-8, not over the raw
        // bytes.
        update.apk_md5 = StringMd5Util.md5Hex(new String(fetch(update.url), "UTF-8"));
        SessionStore.getInstance().setUpdateResponse(update);
        ApkUpdater updater = new ApkUpdater();
        updater.setListener(this);
        // The progress timer is started before the update, so reports keep arriving while the
        // download runs.
        updater.startProgressTimer();
        updater.startUpdate();
        // Because reports keep coming, the wait looks only at the newest one and stops once its
        // code is not 1538. That last report must then be 1537.
        Server.waitFor(() -> !results.isEmpty() && (int) results.get(results.size() - 1)[0] != 1538);
        assertEquals(1537, results.get(results.size() - 1)[0]);
        assertTrue(new File(AppConfig.apkFile).exists());
        // After a short settle, the count is taken and checked again 1.5 s later. An unchanged
        // count shows that progress reports stopped after the download ended.
        Thread.sleep(100);
        int reports = results.size();
        Thread.sleep(1500);
        assertEquals(reports, results.size());
    }

    // The crop screen, the file cache and the ffmpeg runner.

    @Test
    public void cropOkOnAPictureThatDidNotLoadCropsNothing() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // Every uncaught exception from any thread is collected, so a crash on a background thread
        // fails the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        pick(main, R.id.mine_avatar, picture(0x3366CC));
        // the picked copy is gone before the crop screen shows it: the picture can't load
        new File(ImagePicker.getInstance().getSelectedImages().get(0).path).delete();
        MyImageCropActivity crop = Robolectric.buildActivity(MyImageCropActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        crop.findViewById(R.id.btn_ok).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The handler is removed before the assertions, so a failed assertion cannot leave it in
        // place for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
        // The crop screen stays open, because there was nothing to crop.
        assertFalse(crop.isFinishing());
    }

    @Test
    public void fileCacheKeepsWhatFitsWhenAKeyIsWrittenAgainReadUnwrittenOrRemoved() throws Exception {
        // A limit of 10 against the five-character values used below leaves room for exactly two
        // entries.
        FileCache cache = FileCache.get(Files.createTempDirectory("cache").toFile(), 10, Integer.MAX_VALUE);
        Thread.sleep(100); // its scan of the empty folder
        // on a thread of its own, as a wrong total makes a write loop for ever
        FutureTask<Void> steps = new FutureTask<>(() -> {
            assertEquals(null, cache.read("never"));
            // Rewriting "a" must replace its size rather than add to it. Counted three times it
            // would be 15, and "b" would not fit beside it.
            for (String key : new String[]{"a", "a", "a", "b"}) {
                // The 5 ms gaps give each access a distinct time, so least-recent order is
                // unambiguous.
                Thread.sleep(5);
                cache.write(key, "12345");
            }
            assertEquals("12345", cache.read("a"));
            // remove returns true for a key that is present. After it, only "b" remains, so "c"
            // fits without evicting anything.
            assertTrue(cache.remove("a"));
            cache.write("c", "12345");
            // Reading "b" and then "c" leaves "b" as the less recently used of the two.
            assertEquals("12345", cache.read("b"));
            Thread.sleep(5);
            assertEquals("12345", cache.read("c"));
            Thread.sleep(5);
            // full: the least recently used, b, makes room
            cache.write("d", "12345");
            assertEquals(null, cache.read("b"));
            assertEquals("12345", cache.read("c"));
            assertEquals("12345", cache.read("d"));
            return null;
        });
        Thread thread = new Thread(steps);
        // The thread is a daemon, so a write that loops for ever cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Waits at most 10 s. An assertion failure inside the task surfaces here as an
        // ExecutionException.
        steps.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void ffmpegTellsItsListenersWhenItCannotLoadOrIsBusy() throws Exception {
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        FfmpegRunner runner = new FfmpegRunner(RuntimeEnvironment.getApplication());
        runner.setCallback(new LoadListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        });
        // CPU_ABI is a static final field, so it is set through reflection and restored right
        // after load, which keeps the real value for everything else.
        String abi = Build.CPU_ABI;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        runner.load();
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        // The assertion needs no wait, so load reports the incompatible ABI before it returns.
        assertEquals(Arrays.asList("incompatible with this device"), failures);

        // a binary that reports and takes its time; a second command while it runs fails
        File binary = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg");
        // A shell script written as ffmpeg in the files folder prints one line to stderr and then
        // runs for 3 s.
        Files.write(binary.toPath(), "#!/bin/sh\necho started >&2\nsleep 3\n".getBytes());
        // Without the executable bit the script could not start.
        binary.setExecutable(true);
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        CommandListener listener = new CommandListener() {
            @Override
            public void onSuccess(String outputMessage) {
            }

            @Override
            public void onFailure(String outputMessage) {
                failures.add(outputMessage);
            }

            @Override
            public void onProgress(String message) {
                progress.add(message);
            }
        };
        runner.execute("-i in.mp4 out.mp4", listener);
        // A progress line means the first command is running.
        Server.waitFor(() -> !progress.isEmpty());
        runner.execute("-version", listener);
        // Two failures means the one from load plus a refusal of the second command while the
        // first runs, reported before execute returns.
        assertEquals(2, failures.size());
    }
}
