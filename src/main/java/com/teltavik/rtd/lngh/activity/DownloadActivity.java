/*
 * Shows one file named by the download_url and download_name extras, and lets the user download,
 * pause and open it through DownloadManager. At start it checks off the main thread whether the
 * file is already downloaded. Back on the main thread, it then either shows the open control or
 * enables the start/pause control. downloadState drives that control: 0 means idle or paused, 1
 * means downloading and -1 means finished. The download callback updates the state along with the
 * progress bar. Opening rebuilds the local path from the name and the URL's extension and picks a
 * viewer intent by that extension.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavik.download.DownloadCallback;
import com.teltavik.download.DownloadManager;
import com.teltavik.download.DownloadProgress;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.widget.NetworkUtils;
import com.thirdparty.ui.window.ActivityStyler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 下载界面
 */

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView hintView, fileTypeView, fileNameView, openView;
    private LinearLayout startPauseLayout;
    private ProgressBar progressBar;

    /**
     * Both stay null if the extras are missing, and then no click listener is ever attached.
     */
    String downloadUrl;
    String downloadName;
    /**
     * Starts at 0 by Java default, so the first tap starts a download.
     */
    private int downloadState;
    private Uri fileUri;

    /**
     * Pausing cancels the running download for this URL. Resuming calls startDownload again with a
     * new callback.
     */
    private void pauseDownload() {
        DownloadManager.getInstance().cancel(downloadUrl);
    }

    private void startDownload() {
        DownloadCallback<DownloadProgress> downloadCallback = new DownloadCallback<DownloadProgress>() {
            @Override
            public void setInfo(DownloadProgress info) {
                super.setInfo(info);
                progressBar.setVisibility(View.VISIBLE);
                // Each update sets both max and progress; for example, position 512000 of total
                // 1024000 fills half the bar. Both longs are narrowed to int.
                progressBar.setMax((int) info.getTotalSize());
                progressBar.setProgress((int) info.getPosition());
            }

            @Override
            public void onComplete() {//下载完成
                // -1 matches neither branch in onClick, so once the download has finished, taps on
                // the start/pause control do nothing.
                downloadState = -1;
                Toast.makeText(DownloadActivity.this, "下载完成请点击查看", Toast.LENGTH_SHORT).show();
                openView.setVisibility(View.VISIBLE);
                openView.setOnClickListener(DownloadActivity.this);
                hintView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Going back to 0 lets the next tap start the download again.
                downloadState = 0;
            }

            @Override
            public void onNext(DownloadProgress downloadProgress) {
                // Every progress emission goes through setInfo, which also makes the bar visible.
                setInfo(downloadProgress);
            }
        };
        DownloadManager.getInstance().download(downloadUrl, downloadCallback, downloadName);
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
    }

    @Override
    public void handleEvent(int eventType, Object obj) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_start_and_pause:
                // Each tap switches between starting and pausing, and the hint text names the
                // action the next tap will take.
                if (downloadState == 0) {
                    downloadState = 1;
                    startDownload();
                    hintView.setText(getString(R.string.download_click_pause));
                    Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
                } else if (downloadState == 1) {
                    downloadState = 0;
                    pauseDownload();
                    hintView.setText(getString(R.string.download_click_start));
                }
                break;
            case R.id.tv_open:
                // Rebuilds the saved path as external storage + "/xflg/doc/" + download_name + the
                // URL's extension including the dot. For example, name "Plan" with a URL ending in
                // "report.docx" gives .../xflg/doc/Plan.docx.
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/xflg/doc/", downloadName + (downloadUrl.substring(downloadUrl.lastIndexOf("."),
                        downloadUrl.length())));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(this, "com.teltavik.rtd.lngh.fileProvider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                Intent intent;
                // The extension without the dot is compared in lower case. "docx" picks the Word
                // intent and "PPTX" the PowerPoint one; other types fall to the PDF intent.
                String fileType = downloadUrl.substring(downloadUrl.lastIndexOf(".") + 1, downloadUrl.length()).toLowerCase();
                if (fileType.equals("pdf")) {
                    intent = NetworkUtils.getPdfFileIntent(fileUri);
                } else if (fileType.equals("doc") || fileType.equals("docx")) {
                    intent = NetworkUtils.getWordFileIntent(fileUri);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    intent = NetworkUtils.getPptFileIntent(fileUri);
                } else if (fileType.equals("xlsx") || fileType.equals("xls")) {
                    intent = NetworkUtils.getExcelFileIntent(fileUri);
                } else {
                    intent = NetworkUtils.getPdfFileIntent(fileUri);
                }
                // If no installed app can handle the intent, startActivity throws, and a toast is
                // shown instead.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "未找到打开该文件的app", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        new ActivityStyler(this).apply(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //设置 toolbar左上角不显示标题
        toolbar.setTitle("");
        //将toolbar 设置为actionbar
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.mipmap.white_back);
        toolbarTitle.setText("下载界面");

        hintView = (TextView) findViewById(R.id.tv_down_hint);
        fileTypeView = (TextView) findViewById(R.id.tv_file_type);
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        openView = (TextView) findViewById(R.id.tv_open);
        startPauseLayout = (LinearLayout) findViewById(R.id.ll_start_and_pause);
        progressBar = (ProgressBar) findViewById(R.id.progressView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            downloadUrl = extras.getString("download_url");
            downloadName = extras.getString("download_name");

            if (!TextUtils.isEmpty(downloadName)) {
                fileNameView.setText(downloadName);
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                int i = downloadUrl.lastIndexOf(".");
                // The type label is the text after the last dot, in upper case; for example,
                // "docx" shows "DOCX".
                fileTypeView.setText(downloadUrl.substring(i + 1, downloadUrl.length()).toUpperCase());
            }

        }

        if (!TextUtils.isEmpty(downloadUrl)) {
            // 判断是否已经下载过，如果下载过就显示为打开
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    // The lookup runs on the scheduler given to subscribeOn. Its result is
                    // delivered on the Android main thread, so onNext can change views directly.
                    emitter.onNext(DownloadManager.getInstance().isDownloaded(downloadUrl, downloadName));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                                   @Override
                                   public void onSubscribe(Disposable d) {

                                   }

                                   @Override
                                   public void onNext(Boolean downloaded) {
                                       // For an existing file, only the open control gets a
                                       // listener. Otherwise only the start/pause control does, so
                                       // opening is only possible after onComplete has wired it.
                                       if (downloaded) {
                                           openView.setVisibility(View.VISIBLE);
                                           openView.setOnClickListener(DownloadActivity.this);
                                           hintView.setVisibility(View.INVISIBLE);
                                       } else {
                                           hintView.setVisibility(View.VISIBLE);
                                           startPauseLayout.setOnClickListener(DownloadActivity.this);
                                       }
                                   }

                                   @Override
                                   public void onError(Throwable e) {

                                   }

                                   @Override
                                   public void onComplete() {

                                   }
                               }
                    );

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts the same as the back key.
            case android.R.id.home:
              onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }
}
