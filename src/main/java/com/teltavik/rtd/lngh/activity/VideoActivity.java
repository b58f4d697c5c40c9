/*
 * Plays a video whose URL comes in the launch extras, keeping a copy under AppConfig.videoDir
 * named after the URL's file name. If that copy exists it plays at once. Otherwise the thumbnail
 * is shown with Glide while a VideoDownloader writes to a temporary UUID-named file, which is
 * renamed to the kept path on success and then played on a loop. Download callbacks are posted to
 * MainHandler.handler before they touch files or views, and onDestroy cancels any running
 * download. A tap on the container closes the screen, and orientation changes switch between a
 * fullscreen and a fixed-height layout.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;
import com.teltavik.net.DownloadListener;
import com.teltavik.net.VideoDownloader;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.widget.IVideoView;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.FileUtils;
import com.teltavik.rtd.util.MainHandler;
import com.teltavik.rtd.util2.ToastUtil;

import java.io.File;

/*** 视频窗口 **/
public class VideoActivity extends BaseActivity implements DownloadListener {

    private RelativeLayout containerLayout;
    private ImageView thumbnailView;
    private IVideoView videoView;
    private ProgressBar loadingBar;
    private String fileName = "";
    /**
     * Final path, videoDir plus the file name taken from videoUrl; playVideo always reads from
     * here.
     */
    private String localPath;
    /**
     * Download target, videoDir plus a random UUID, so a half-written download never sits at
     * localPath where the fileExists check in onCreate would take it for a finished video.
     */
    private String tempPath;
    private String thumbnailUrl;
    private String videoUrl;
    private VideoDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        thumbnailView = (ImageView) findViewById(R.id.videoThumbnailImgView);
        videoView = (IVideoView) findViewById(R.id.videoView);
        loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_video_container);
        // Kept hidden until playVideo, so the thumbnail and progress bar are what shows during a
        // download.
        videoView.setVisibility(View.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            thumbnailUrl = extras.getString("thumbnail_url");
            videoUrl = extras.getString("video_url");
        }
        String fullFileName = FileUtils.getFileNameFromUrl(videoUrl);
        localPath = AppConfig.videoDir + fullFileName;
        if (FileUtils.fileExists(localPath)) {
            playVideo();
        } else {
            Glide.with(this).load(thumbnailUrl).into(thumbnailView);
            startDownload();
        }

        // 点击关闭页面
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.sc_act_null, R.anim.sc_act_fade_out);
            }
        });

    }

    // 开始下载
    private void startDownload() {
        fileName = CommonUtils.randomUuid();
        tempPath = AppConfig.videoDir + fileName;
        // Clears the final path so the rename after a finished download does not run into an
        // existing file.
        FileUtils.deleteFile(localPath);
        downloader = new VideoDownloader(fileName, videoUrl, tempPath);
        downloader.setListener(this);
        downloader.start();
    }

    // 播放视频
    private void playVideo() {
        thumbnailView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(localPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping makes the video restart each time it ends, until the page is closed.
                mp.setLooping(true);
            }
        });
        videoView.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running is stopped, so it does not rename or play on a closed page.
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void onSuccess(int key, Object data) {

    }

    @Override
    public void onDownloadSuccess(String filePath) {
        // The listener may be called off the UI thread, so the rename and the view changes in
        // playVideo are posted to MainHandler.handler.
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                // The filePath argument is not used; the rename moves tempPath, set in
                // startDownload, to localPath. On failure the thumbnail and progress bar stay up
                // with a toast.
                boolean changeNameSuccess = renameDownloadedFile();
                if (!changeNameSuccess) {
                    LogUtils.d("change name fail");
                    ToastUtil.showLong(VideoActivity.this, getString(R.string.downloadCircleVideoFail));
                } else {
                    playVideo();
                }
            }
        });
    }

    @Override
    public void handleEvent(int key, Object data) {

    }


    @Override
    public void onDownloadFail(String taskId) {
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing retries here; the thumbnail and progress bar remain and the user can
                // only close the page.
                ToastUtil.showLong(VideoActivity.this, getString(R.string.downloadCircleVideoFail));
            }
        });
    }

    /**
     * 下载后改名
     */
    private boolean renameDownloadedFile() {
        boolean ret;
        try {
            File tempFile = new File(tempPath);
            File newFile = new File(localPath);
            // File.renameTo reports most failures by returning false rather than throwing. The
            // catch turns any thrown exception into false as well, so onDownloadSuccess has a
            // single failure path.
            ret = tempFile.renameTo(newFile);
        } catch (Exception e) {
            LogUtils.e(CommonUtils.stackTraceToString(e));
            ret = false;
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape makes the video fill its parent and the window go fullscreen, while portrait
        // uses a 300dp height without fullscreen. Each branch clears the other branch's window
        // flag before adding its own, so the two flags are never set together. Any other
        // orientation value leaves the layout unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(videoViewLayoutParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NetworkUtils.dpToPx(this, 300.0F));
            videoView.setLayoutParams(videoViewLayoutParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
}
