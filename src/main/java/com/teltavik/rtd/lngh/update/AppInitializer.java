/*
 * Sets up app-wide state at startup. init turns off every LogUtils level and fills the AppConfig
 * server and upload endpoint fields. It then resolves a device id into AppSession and SecurePrefs,
 * creates the storage folders, and sets AppSession.deviceInfo from the device. The context is
 * assigned first because initDeviceId reads it.
 */
package com.teltavik.rtd.lngh.update;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.lidroid.xutils.util.LogUtils;
import com.teltavik.rtd.lngh.activity.MyCollectActivity;
import com.teltavik.rtd.lngh.fragment.CircleFragment;
import com.teltavik.rtd.lngh.fragment.PointsFragment;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.DeviceUtil;
import com.teltavik.rtd.util.SecurePrefs;

import java.io.File;

public class AppInitializer extends UpdateTaskBase {
    private Context context;

    // Uses the stored device id, falling back to one read from the device and then to a random one
    private void initDeviceId() {
        // A null stored value skips the device lookup and goes straight to the random id below.
        String deviceId = SecurePrefs.getInstance().getValue("6fbb");
        if ("".equals(deviceId)) {
            try {
                // Exceptions from the device lookup are swallowed so that the random fallback
                // below still runs.
                deviceId = DeviceUtil.getDeviceId(context);
            } catch (Exception e) {
            }
        }

        // This check covers both a null and an empty result, so AppSession.deviceId is never left
        // null or empty here.
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = CommonUtils.randomUuid();
        }
        try {
            AppSession.deviceId = deviceId;
            // Writing the id back lets later launches take the stored-value path and reuse the
            // same id, including a random one.
            SecurePrefs.getInstance().putValue("6fbb", deviceId);
        } catch (Exception e) {
        }
    }

    /**
     * Checks the root, apk, video and download folders in that order and creates each one only
     * when it does not already exist.
     */
    public void createFolders() {
        LogUtils.d(AppConfig.rootDir);
        File rootFolder = new File(AppConfig.rootDir);
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
            LogUtils.i("APP Folder create success...");
        } else {
            LogUtils.w("APP Folder has existed...");
        }

        LogUtils.d(AppConfig.apkDir);
        File apkFolder = new File(AppConfig.apkDir);
        if (!apkFolder.exists()) {
            apkFolder.mkdir();
            LogUtils.i("Apk Folder create success...");
        } else {
            LogUtils.w("Apk Folder has existed...");
        }

        LogUtils.d(AppConfig.videoDir);
        File videoFolder = new File(AppConfig.videoDir);
        if (!videoFolder.exists()) {
            videoFolder.mkdir();
            LogUtils.i("Apk Folder create success...");
        } else {
            LogUtils.w("Apk Folder has existed...");
        }

        File downloadFolder = new File(AppConfig.downloadDir);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdir();
            LogUtils.i("Apk Folder create success...");
        } else {
            LogUtils.w("Apk Folder has existed...");
        }
    }

    public void init(Context ctx) {
        context = ctx;
        // Every LogUtils level flag is cleared before any of the logging in createFolders runs.
        LogUtils.allowD = false;
        LogUtils.allowI = false;
        LogUtils.allowW = false;
        LogUtils.allowE = false;
        LogUtils.allowV = false;

        // The system property lngh.server, where set, points every host at one server.
        AppConfig.uploadServerUrl = System.getProperty("lngh.server", "https://main-server.example");
        // Each upload endpoint is the base uploadServerUrl plus a fixed path, so these lines must
        // stay after the base is assigned.
        AppConfig.avatarUploadUrl = AppConfig.uploadServerUrl + "/mobile_app/upload/avatar";
        AppConfig.circleImageUploadUrl = AppConfig.uploadServerUrl + "/mobile_app/upload/circle_img";
        AppConfig.thumbnailUploadUrl = AppConfig.uploadServerUrl + "/mobile_app/upload/circle_video_thumbnail";
        AppConfig.videoUploadUrl = AppConfig.uploadServerUrl + "/mobile_app/upload/circle_video";
        AppConfig.imageUploadUrl = AppConfig.uploadServerUrl + "/mobile_app/upload/web_img";
        AppConfig.WEB_SERVICE_URL = AppConfig.apiServerUrl = AppConfig.uploadServerUrl;
        AppConfig.cmsServerUrl = AppConfig.baseUrl = AppConfig.BASE_URL = AppConfig.secondaryServerUrl = System.getProperty("lngh.server", "https://portal-server.example");
        AppConfig.homeBannerUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/home_banner.php";
        AppConfig.homeNewsUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/home_news.php";
        AppConfig.provinceBannerUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/province_banner.php";
        AppConfig.provinceNewsUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/province_news.php";
        AppConfig.cityBannerUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/city_banner.php";
        AppConfig.cityNewsUrl = AppConfig.cmsServerUrl + "/szgh_cms/service/news/city_news.php";
        AppConfig.serviceUrl = AppConfig.cmsServerUrl + "/szgh_cms/views/service.html";
        AppConfig.licenseUrl = AppConfig.cmsServerUrl + "/szgh_cms/views/license.html";
        AppConfig.privacyUrl = AppConfig.cmsServerUrl + "/szgh_cms/views/privacy.html";
        // The circle, points and favourites pages keep their own hosts unless lngh.server is set,
        // which takes their paths to that server.
        String server = System.getProperty("lngh.server");
        if (server != null) {
            CircleFragment.defaultUrl = server + Uri.parse(CircleFragment.defaultUrl).getPath();
            PointsFragment.pointsUrl = server + Uri.parse(PointsFragment.pointsUrl).getPath();
            MyCollectActivity.FAVOURITE_URL = server + Uri.parse(MyCollectActivity.FAVOURITE_URL).getPath();
        }

        // initDeviceId reads the context field, so it must run after context is set above.
        initDeviceId();
        try {
            // A failure while creating folders is caught so that it does not stop the account
            // value from being set.
            createFolders();
        } catch (Exception e) {
        }

        try {
            // The device info is the brand and model joined by one space, for example brand "X" and
            // model "Y1" give "X Y1".
            AppSession.deviceInfo = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        } catch (Exception e) {
        }
    }
}
