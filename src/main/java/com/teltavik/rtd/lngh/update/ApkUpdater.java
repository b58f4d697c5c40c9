/*
 * Downloads the update APK named in the stored update response, checks its MD5 against the
 * response and renames it to the final APK path, reporting results to the listener held by the
 * base class. startUpdate first hashes any file already at the final path; a match reports success
 * 1537 at once, and otherwise a download into a temp file is started. The downloader then calls
 * onDownloadSuccess or onDownloadFail, which stop the progress timer before they verify, rename
 * and report. startProgressTimer reports the download fraction under code 1538 every second until
 * a download result stops it.
 */
package com.teltavik.rtd.lngh.update;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.net.DownloadListener;
import com.teltavik.net.VideoDownloader;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.lngh.user.SessionStore;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.FileMd5Util;
import com.teltavik.rtd.util.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdater extends UpdateTaskBase implements DownloadListener {
    private String taskId = "";
    private VideoDownloader downloader;
    private String apkTempPath;
    private Timer timer;

    /**
     * Returns true only when the file at the final APK path hashes to the expected MD5, compared
     * ignoring case; a missing file or any read error gives false, which leads to a fresh
     * download.
     */
    private boolean isApkDownloaded() {
        boolean success = true;

        try {
            String md5 = FileMd5Util.digestFileHex(AppConfig.apkFile);
            LogUtils.d("local file md5:" + md5 + ", md5:" + SessionStore.getInstance().getUpdateResponse().apk_md5);
            success = md5.equalsIgnoreCase(SessionStore.getInstance().getUpdateResponse().apk_md5);
        } catch (Exception ex) {
            LogUtils.e(CommonUtils.stackTraceToString(ex));
            success = false;
        }

        return success;
    }

    private void startDownload() {
        // 先删除旧APK目录
        FileUtils.deleteDir(AppConfig.apkDir);

        // Each attempt uses a new random id, so the temp path is apkDir followed directly by that
        // id.
        this.taskId = CommonUtils.randomUuid();
        this.apkTempPath = AppConfig.apkDir + this.taskId;

        downloader = new VideoDownloader(this.taskId, SessionStore.getInstance().getUpdateResponse().url,
                this.apkTempPath);
        downloader.setListener(ApkUpdater.this);
        downloader.start();
    }

    private boolean verifyDownloadedMd5() {
        boolean success;
        try {
            String md5 = FileMd5Util.digestFileHex(this.apkTempPath);
            LogUtils.d("file md5:" + md5 + ", md5:" + SessionStore.getInstance().getUpdateResponse().apk_md5);
            success = md5.equalsIgnoreCase(SessionStore.getInstance().getUpdateResponse().apk_md5);
        } catch (Exception ex) {
            LogUtils.e(CommonUtils.stackTraceToString(ex));
            success = false;
        }

        return success;
    }

    private boolean renameDownloadedFile() {
        boolean success;

        try {
            File tmpApk = new File(this.apkTempPath);
            File newApk = new File(AppConfig.apkFile);
            success = tmpApk.renameTo(newApk);
        } catch (Exception ex) {
            LogUtils.e(CommonUtils.stackTraceToString(ex));
            success = false;
        }

        return success;
    }

    /**
     * Fraction of bytes downloaded, from 0 to 1; for example, 512 of 2048 gives 0.25. It returns 0
     * before a downloader exists, while its total is 0, or on any exception.
     */
    private float getProgress() {
        try {
            if (null != downloader && 0 != downloader.getTotal()) {
                return downloader.getDownloaded() / (float) downloader.getTotal();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        stopProgressTimer();
        try {
            // The MD5 is checked on the temp file before renaming, so a download that fails the
            // check is never moved to the final APK path.
            if (!verifyDownloadedMd5()) {
                // 校验MD5失败,执行更新失败回调函数
                LogUtils.d("check md5 fail");
                notifyFailure(3586, null);
            } else {
                // 校验MD5成功,对文件重命名
                if (!renameDownloadedFile()) {
                    // 重命名失败
                    LogUtils.d("change name fail");
                    notifyFailure(3586, null);
                } else {
                    // 重命名成功,跳转至安装步骤
                    notifySuccess(1537, null);
                }
            }
        } catch (Exception e) {
            notifyFailure(3586, null);
        }
    }

    @Override
    public void onDownloadFail(String taskId) {
        stopProgressTimer();
        notifyFailure(3585, null);
    }

    /**
     * Apk下载开始任务
     */
    public void startUpdate() {
        if (!isApkDownloaded()) {
            LogUtils.d("no apk, start download");
            startDownload();
        } else {
            LogUtils.d("apk is found, start install");
            // No download runs on this path, so any progress timer started earlier is stopped
            // here.
            stopProgressTimer();
            notifySuccess(1537, null);
        }
    }

    /** 启动进度定时器 */
    public void startProgressTimer() {
        // Cancels a previous timer so repeated calls leave only one running; on the first call
        // timer is null and the exception is ignored.
        try {
            timer.cancel();
        } catch (Exception e) {
        }

        timer = new Timer();
        // The first report comes after one second, then one every second.
        timer.schedule(new ProgressTask(), 1000, 1000);
    }

    /** 停止进度定时器: the download has ended, so no more progress is reported */
    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** 任务进度获取定时器 */
    public class ProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if(null != listener) {
                    listener.onTaskSuccess(1538, ApkUpdater.this.getProgress());
                }
            } catch (Exception e) {
                LogUtils.e(CommonUtils.stackTraceToString(e));
            }
        }
    }
}
