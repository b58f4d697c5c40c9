package com.teltavik.rtd.lngh.storage;

import android.os.Environment;

/**
 * Server addresses and local folders. AppInitializer.init fills the server fields at start-up.
 */
public class AppConfig {
    // hosts: /lngh_app (apiServerUrl, WEB_SERVICE_URL), /szgh_cms (cmsServerUrl), /hymgr (baseUrl, BASE_URL)
    public static String apiServerUrl;
    public static String secondaryServerUrl;
    public static String WEB_SERVICE_URL;
    public static String cmsServerUrl;
    public static String baseUrl;
    public static String BASE_URL;

    public static String uploadServerUrl;
    public static String avatarUploadUrl;
    public static String circleImageUploadUrl;
    public static String imageUploadUrl;
    public static String thumbnailUploadUrl;
    public static String videoUploadUrl;

    // the home, province and city news pages (banners and news) and the service page
    public static String homeBannerUrl;
    public static String homeNewsUrl;
    public static String provinceBannerUrl;
    public static String provinceNewsUrl;
    public static String cityBannerUrl;
    public static String cityNewsUrl;
    public static String serviceUrl;

    public static String licenseUrl;
    public static String privacyUrl;

    public static String rootDir = Environment.getExternalStorageDirectory().getPath() + "/xflg/";
    public static String apkDir = rootDir + "apk/";
    public static String videoDir = rootDir + "video/";
    public static String downloadDir = rootDir + "download/";
    public static String apkFile = rootDir + "lngh.apk";
}
